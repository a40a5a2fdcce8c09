// Replacement of the shared library's enum: business node numbers of a sourcing flow (biznode.number).
package kd.scm.pds.common.enums;

public enum PdsBizNodeEnums {
    PAYMANAGE("09");

    private final String value;

    PdsBizNodeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
