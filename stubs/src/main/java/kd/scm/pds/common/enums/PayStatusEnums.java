// Replacement of the shared library's enum: payment status of a tender payment (paystatus).
package kd.scm.pds.common.enums;

public enum PayStatusEnums {
    NOPAY("A"),
    NOCONFIRM("B"),
    CONFIRMED("C"),
    RETURNED("D"),
    TRANSFERED("E"),
    EXEMPT("F"),
    CARRYOVER("G");

    private final String value;

    PayStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
