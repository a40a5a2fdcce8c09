// Replacement of the shared library's enum: sourcing type numbers (sourcetype.number).
package kd.scm.pds.common.enums;

public enum SourceTypeEnums {
    VIE("C0104"),
    ELECTRONIC_AUCTION("C0105");

    private final String value;

    SourceTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
