// Replacement of the shared library's enum: bidding turns of an online bidding (vieturns).
package kd.scm.pds.common.enums;

public enum VieTurnsEnums {
    VIE01("1", "第1轮竞价"),
    VIE02("2", "第2轮竞价"),
    VIE03("3", "第3轮竞价");

    private final String value;
    private final String name;

    VieTurnsEnums(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /** The turn's name; an unknown code is shown as it is. */
    public static String getTurnsName(String code) {
        for (VieTurnsEnums turns : values()) {
            if (turns.value.equals(code)) {
                return turns.name;
            }
        }
        return code == null ? "" : code;
    }
}
