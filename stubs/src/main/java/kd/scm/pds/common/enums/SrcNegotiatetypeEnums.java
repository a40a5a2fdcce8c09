// Replacement of the shared library's enum: negotiation types (negotiatetype).
package kd.scm.pds.common.enums;

public enum SrcNegotiatetypeEnums {
    ONLINE("1"),
    ONLINE_VIE("3");

    private final String value;

    SrcNegotiatetypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
