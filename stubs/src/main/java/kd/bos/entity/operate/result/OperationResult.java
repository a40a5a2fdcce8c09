// Stand-in for the host platform's operation result: success flag and message.
package kd.bos.entity.operate.result;

public class OperationResult {
    private boolean success;
    private String message;
    private boolean showMessage = true;

    public OperationResult() {
        this(true, null);
    }

    public OperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
