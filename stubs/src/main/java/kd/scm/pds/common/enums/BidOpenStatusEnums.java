// Replacement of the shared library's enum: project bid-opening status (openstatus); above "1" the opening has begun.
package kd.scm.pds.common.enums;

public enum BidOpenStatusEnums {
    NOOPEN("1"),
    TECOPEN("2"),
    BIZOPEN("3"),
    OPEN("4");

    private final String value;

    BidOpenStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
