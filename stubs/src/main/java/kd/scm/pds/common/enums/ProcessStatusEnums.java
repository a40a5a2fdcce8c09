// Replacement of the shared library's enum: processing status of a flow node or bill (bizstatus); B and C are to do and done, D and E ended.
package kd.scm.pds.common.enums;

public enum ProcessStatusEnums {
    PROCESSING("B"),
    PROCESSED("C"),
    CLOSED("D"),
    TERMINATED("E");

    private final String value;

    ProcessStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
