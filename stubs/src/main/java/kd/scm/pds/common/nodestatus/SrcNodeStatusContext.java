// Replacement of the shared library's SrcNodeStatusContext: what the node-status handlers of one project read and fill.
package kd.scm.pds.common.nodestatus;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class SrcNodeStatusContext {
    private long projectId;
    private List<Long> supplierList;
    private String supplierType;
    private boolean confirm;
    private DynamicObject nodeObj;
    private int nodeSeq;
    private QFilter[] filters;
    private String selectFields;
    private String orderBy;
    private DynamicObjectCollection rows;
    private List<SrcNodeStatusData> nodeList = new ArrayList<>();

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public List<Long> getSupplierList() {
        return supplierList;
    }

    public void setSupplierList(List<Long> supplierList) {
        this.supplierList = supplierList;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    /** Whether the current suppliers take part in the project as confirmed (set by TndListFilterUtil.isConfirm). */
    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    /** The flow configuration's node row (entrynode), with its "biznode". */
    public DynamicObject getNodeObj() {
        return nodeObj;
    }

    public void setNodeObj(DynamicObject nodeObj) {
        this.nodeObj = nodeObj;
    }

    public void setNodeSeq(int nodeSeq) {
        this.nodeSeq = nodeSeq;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public List<SrcNodeStatusData> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<SrcNodeStatusData> nodeList) {
        this.nodeList = nodeList;
    }
}
