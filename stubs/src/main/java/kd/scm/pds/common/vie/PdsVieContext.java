// Replacement of the shared library's online-bidding context: what the hall's facade, handlers and PdsVieHelper share.
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class PdsVieContext {

    private IFormView view;
    private long projectId;
    private long billId;
    private long supplierId;
    private String supplierName;
    private DynamicObject vieBillObj;
    private String reduceType;
    private BigDecimal reducePct;
    private String viePattern;
    private String bidName;
    private long orgId;
    private long locCurrencyId;
    private String turns;
    private String vieturns;
    private String bidStatus;
    private String vieTechScheme;
    private int srcRefreshTimes;
    private int tndRefreshTimes;
    private int autoSaveTimes;
    private String submitType;
    private int bidtimes;
    private Set<Long> selectSrcentryIds = new HashSet<>();
    private Boolean verify;
    private boolean succed;
    private String message;
    private Boolean commitOK;
    /** Latest quote of each supplier on each purchase line (getQuoteDataFromDB / getQuoteDataFromRedis). */
    private List<DynamicObject> quoteData = new ArrayList<>();
    /** "purlistId|supplierId" -> {"rank": Integer, "optimalquote": DynamicObject}. */
    private Map<String, Map<String, Object>> quoteRank = new HashMap<>();

    public IFormView getView() { return view; }
    public void setView(IFormView view) { this.view = view; }
    public long getProjectId() { return projectId; }
    public void setProjectId(long projectId) { this.projectId = projectId; }
    public long getBillId() { return billId; }
    public void setBillId(long billId) { this.billId = billId; }
    public long getSupplierId() { return supplierId; }
    public void setSupplierId(long supplierId) { this.supplierId = supplierId; }
    public String getSupplierName() { return supplierName; }
    public void setSupplierName(String supplierName) { this.supplierName = supplierName; }
    public DynamicObject getVieBillObj() { return vieBillObj; }
    public void setVieBillObj(DynamicObject vieBillObj) { this.vieBillObj = vieBillObj; }
    public String getReduceType() { return reduceType; }
    public void setReduceType(String reduceType) { this.reduceType = reduceType; }
    public BigDecimal getReducePct() { return reducePct; }
    public void setReducePct(BigDecimal reducePct) { this.reducePct = reducePct; }
    public String getViePattern() { return viePattern; }
    public void setViePattern(String viePattern) { this.viePattern = viePattern; }
    public String getBidName() { return bidName; }
    public void setBidName(String bidName) { this.bidName = bidName; }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public long getLocCurrencyId() { return locCurrencyId; }
    public void setLocCurrencyId(long locCurrencyId) { this.locCurrencyId = locCurrencyId; }
    public String getTurns() { return turns; }
    public void setTurns(String turns) { this.turns = turns; }
    public String getVieturns() { return vieturns; }
    public void setVieturns(String vieturns) { this.vieturns = vieturns; }
    public String getBidStatus() { return bidStatus; }
    public void setBidStatus(String bidStatus) { this.bidStatus = bidStatus; }
    public String getVieTechScheme() { return vieTechScheme; }
    public void setVieTechScheme(String vieTechScheme) { this.vieTechScheme = vieTechScheme; }
    public int getSrcRefreshTimes() { return srcRefreshTimes; }
    public void setSrcRefreshTimes(int srcRefreshTimes) { this.srcRefreshTimes = srcRefreshTimes; }
    public int getTndRefreshTimes() { return tndRefreshTimes; }
    public void setTndRefreshTimes(int tndRefreshTimes) { this.tndRefreshTimes = tndRefreshTimes; }
    public int getAutoSaveTimes() { return autoSaveTimes; }
    public void setAutoSaveTimes(int autoSaveTimes) { this.autoSaveTimes = autoSaveTimes; }
    public String getSubmitType() { return submitType; }
    public void setSubmitType(String submitType) { this.submitType = submitType; }
    public int getBidtimes() { return bidtimes; }
    public void setBidtimes(int bidtimes) { this.bidtimes = bidtimes; }
    public Set<Long> getSelectSrcentryIds() { return selectSrcentryIds; }
    public void setSelectSrcentryIds(Set<Long> selectSrcentryIds) { this.selectSrcentryIds = selectSrcentryIds; }
    public Boolean getVerify() { return verify; }
    public void setVerify(Boolean verify) { this.verify = verify; }
    public boolean isSucced() { return succed; }
    public void setSucced(boolean succed) { this.succed = succed; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Boolean getCommitOK() { return commitOK; }
    public void setCommitOK(Boolean commitOK) { this.commitOK = commitOK; }
    public List<DynamicObject> getQuoteData() { return quoteData; }
    public void setQuoteData(List<DynamicObject> quoteData) { this.quoteData = quoteData; }
    public Map<String, Map<String, Object>> getQuoteRank() { return quoteRank; }
    public void setQuoteRank(Map<String, Map<String, Object>> quoteRank) { this.quoteRank = quoteRank; }
}
