// Replacement of the shared library's enum: quote turns of a tender project (turns); "1" is the first quote.
package kd.scm.pds.common.enums;

public enum QuoteTurnsEnums {
    NEGOTIATE00("1", "首轮报价"),
    NEGOTIATE01("2", "第1轮议价"),
    NEGOTIATE02("3", "第2轮议价"),
    NEGOTIATE03("4", "第3轮议价"),
    REPLENISH01("R1", "第1次补充报价"),
    REPLENISH02("R2", "第2次补充报价"),
    REPLENISH03("R3", "第3次补充报价"),
    REPLENISH04("R4", "第4次补充报价"),
    REPLENISH05("R5", "第5次补充报价");

    private final String value;
    private final String name;

    QuoteTurnsEnums(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /** The turn's name; an unknown code is shown as it is. */
    public static String getTurnsName(String code) {
        for (QuoteTurnsEnums turns : values()) {
            if (turns.value.equals(code)) {
                return turns.name;
            }
        }
        return code == null ? "" : code;
    }
}
