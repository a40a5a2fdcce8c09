// Replacement of the shared library's SrcNodeStatusData: one business row's status under a flow node of a project.
package kd.scm.pds.common.nodestatus;

public class SrcNodeStatusData {
    private final String entityName;
    private final long billId;
    private final String nodeName;
    private final String bizStatus;

    public SrcNodeStatusData(String entityName, long billId, String nodeName, String bizStatus) {
        this.entityName = entityName;
        this.billId = billId;
        this.nodeName = nodeName;
        this.bizStatus = bizStatus;
    }

    public String getEntityName() {
        return entityName;
    }

    public long getBillId() {
        return billId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getBizStatus() {
        return bizStatus;
    }
}
