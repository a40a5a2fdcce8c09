// Replacement of the shared library's PdsEnrollContext: the result of handling an enrolment bill.
package kd.scm.pds.common.enroll;

public class PdsEnrollContext {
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
