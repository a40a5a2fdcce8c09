// Stand-in for the host platform's event before a form operation runs: its operation and cancel flag.
package kd.bos.form.events;

import kd.bos.form.operate.AbstractOperate;

public class BeforeDoOperationEventArgs {
    private final AbstractOperate source;
    private boolean cancel;
    private String cancelMessage;

    public BeforeDoOperationEventArgs(AbstractOperate source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
