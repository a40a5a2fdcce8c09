// Replacement of the shared library's enum: status of a purchase-list or bid-document row (entrystatus).
package kd.scm.pds.common.enums;

public enum ProjectStatusEnums {
    TOQUOTE("A"),
    QUOTED("B"),
    OPENED("C"),
    INVALID("X");

    private final String value;

    ProjectStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
