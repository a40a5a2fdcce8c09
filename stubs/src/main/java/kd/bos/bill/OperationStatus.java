// Stand-in for the host platform's page operation status.
package kd.bos.bill;

public enum OperationStatus {
    EDIT
}
