// Replacement of the shared library's enum: bid document types (packfiletype).
package kd.scm.pds.common.enums;

public enum BidDocTypeEnums {
    SYN_DOC("1");

    private final String value;

    BidDocTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
