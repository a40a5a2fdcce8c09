// Replacement of the shared library's enum: a supplier's enrolment status on a project (enrollstatus).
package kd.scm.pds.common.enums;

public enum EnrollStatusEnums {
    UNENROLL("A"),
    INVITED("B"),
    UNINVITED("C"),
    ENROLLED("E");

    private final String value;

    EnrollStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
