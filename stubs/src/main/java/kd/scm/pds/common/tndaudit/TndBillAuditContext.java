// Replacement of the shared library's TndBillAuditContext: a tender or quote bill under audit, as its audit handlers read it.
package kd.scm.pds.common.tndaudit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * Values are read from the bill handed in (loaded with the fields the operation prepares): project,
 * supplier, suppliertype, opentype, turns; the multi-package flag is the project's "ismultipackage"; the package
 * ids those of the bill's template components.
 */
public class TndBillAuditContext {
    private DynamicObject billObj;
    private String operationKey;
    private Set<Long> packageIds;
    private int packageOpenType;
    private final Map<String, DynamicObject> compKeyCompObjMap = new HashMap<>();
    private final Map<String, Object> compKeyCompConfigMap = new HashMap<>();
    private Set<Long> entryIds = new HashSet<>();
    private Set<Long> srcEntryIds = new HashSet<>();
    private Set<Long> purlistIds = new HashSet<>();
    private Map<Long, DynamicObject> negIdQuoteMap = new HashMap<>();

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    /** Audit for the "audit" operation; any other key (unaudit) undoes it. */
    public boolean isAudit() {
        return "audit".equals(operationKey);
    }

    public String getEntityName() {
        return billObj.getDataEntityType().getName();
    }

    public long getBillId() {
        return SrmCommonUtil.getPkValue(billObj);
    }

    public long getProjectId() {
        return SrmCommonUtil.getPkValue(getProject());
    }

    public String getSuppliertype() {
        return billObj.getString("suppliertype");
    }

    public long getSupplierId() {
        return SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier"));
    }

    /** The bill's open type ("opentype"), else its project's; "" when neither has one. */
    public String getOpenType() {
        String openType = billObj.getString("opentype");
        DynamicObject project = getProject();
        if (openType == null && project != null) {
            openType = project.getString("opentype");
        }
        return openType == null ? "" : openType;
    }

    public boolean isMultipackage() {
        DynamicObject project = getProject();
        return project != null && project.getBoolean("ismultipackage");
    }

    public String getTurns() {
        return billObj.getString("turns");
    }

    /** Unless set, the packages of the rows ("entryentity.package") of the bill's template components. */
    public Set<Long> getPackageIds() {
        if (packageIds == null) {
            packageIds = new HashSet<>();
            for (String compKey : TemplateUtil.getCompKeyListByTplEntry(billObj)) {
                DynamicObject comp = TemplateUtil.getCompData(billObj, compKey);
                for (DynamicObject row : comp == null ? new DynamicObjectCollection() : comp.getDynamicObjectCollection("entryentity")) {
                    long packageId = PdsCommonUtils.object2Long(row.get("package"));
                    if (packageId != 0) {
                        packageIds.add(packageId);
                    }
                }
            }
        }
        return packageIds;
    }

    public void setPackageIds(Set<Long> packageIds) {
        this.packageIds = packageIds;
    }

    public int getPackageOpenType() {
        return packageOpenType;
    }

    public void setPackageOpenType(int packageOpenType) {
        this.packageOpenType = packageOpenType;
    }

    public Map<String, DynamicObject> getCompKey_compObjMap() {
        return compKeyCompObjMap;
    }

    public Map<String, Object> getCompKey_compConfigMap() {
        return compKeyCompConfigMap;
    }

    public Set<Long> getEntryIds() {
        return entryIds;
    }

    public void setEntryIds(Set<Long> entryIds) {
        this.entryIds = entryIds;
    }

    public Set<Long> getSrcEntryIds() {
        return srcEntryIds;
    }

    public void setSrcEntryIds(Set<Long> srcEntryIds) {
        this.srcEntryIds = srcEntryIds;
    }

    public void setPurlistIds(Set<Long> purlistIds) {
        this.purlistIds = purlistIds;
    }

    public Map<Long, DynamicObject> getNegId_QuoteMap() {
        return negIdQuoteMap;
    }

    public void setNegId_QuoteMap(Map<Long, DynamicObject> negIdQuoteMap) {
        this.negIdQuoteMap = negIdQuoteMap;
    }

    private DynamicObject getProject() {
        return billObj.getDynamicObject("project");
    }
}
