// Stand-in for the host platform's event when a page opened with a close callback closes.
package kd.bos.form.events;

public class ClosedCallBackEvent {
    private final String actionId;

    public ClosedCallBackEvent(String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
