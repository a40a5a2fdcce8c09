// Replacement of the shared library's enum: status of an online bidding (bidstatus).
package kd.scm.pds.common.enums;

public enum SrcVieStatusEnums {
    BEENEXAMINED("A", "已审核"),
    BIDDING("B", "竞价中"),
    PAUSED("C", "已暂停"),
    EVALUATING("D", "评标中");

    private final String value;
    private final String name;

    SrcVieStatusEnums(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The status with this code, or null for an unknown code. */
    public static SrcVieStatusEnums getEnums(String value) {
        for (SrcVieStatusEnums status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
