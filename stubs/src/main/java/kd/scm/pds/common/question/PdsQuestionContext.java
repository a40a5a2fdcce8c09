// Replacement of the shared library's PdsQuestionContext: the result of a question check.
package kd.scm.pds.common.question;

public class PdsQuestionContext {
    private boolean succed = true;
    private final StringBuilder message = new StringBuilder();

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public StringBuilder getMessage() {
        return message;
    }
}
