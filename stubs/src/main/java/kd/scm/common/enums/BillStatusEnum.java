// Replacement of the shared library's enum: bill status (billstatus): saved, submitted, audited.
package kd.scm.common.enums;

public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
