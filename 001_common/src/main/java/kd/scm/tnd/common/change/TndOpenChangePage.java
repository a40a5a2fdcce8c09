/*
 * Handles two operations on project, tender and quote bills before they run. "bidchange" opens a
 * new tnd_bidchange bill in a new main tab, unless the project already has an unaudited change
 * bill for one of the current user's suppliers, in which case the operation is cancelled with a
 * message. "changequery" opens the src_changequery page as a modal dialog. For tender or quote
 * bills, which isTenderBill detects from the view's entity id, the project id comes from the
 * bill's project field, and the bill id, supplier id and entity name are added to the page
 * parameters. For any other bill, the bill itself is the project.
 */
package kd.scm.tnd.common.change;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 变更单、变更查询操作处理类
 *
 */
public class TndOpenChangePage extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        DynamicObject obj = this.getModel().getDataEntity();
        // The operation key selects the branch; any other key matches no case, so the operation
        // goes on untouched.
        String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (key){
            // 项目、标段通用的变更处理方法
            case "bidchange":
                Object pkValue = obj.getPkValue();
                Map<String, Object> paraMap = new HashMap<>(16);
                if (isTenderBill()) {
                    // 标段/询价单时取所属项目ID
                    pkValue = obj.getDynamicObject("project").getPkValue();
                }

                // A non-null id means a change bill not yet in audited status already exists for
                // this project and one of the user's suppliers, so a second one is refused.
                Object bidChangeId = getBidChangeObjId(pkValue);
                if (bidChangeId == null) {
                    paraMap.put("project", pkValue);
                    if (isTenderBill()) {
                        // 标段/询价单时传单据ID与供应商ID
                        paraMap.put("tenderid", obj.getPkValue());
                        paraMap.put("supplierid", obj.getDynamicObject("supplier").getPkValue());

                        // tnd_tenderbill | tnd_quotebill
                        paraMap.put("entityname", obj.getDataEntityType().getName());
                    }
                    // billId is null, so the change bill opens as a new record in edit status. The
                    // new form gets project and, for tender or quote bills, tenderid, supplierid
                    // and entityname through its custom parameters.
                    openBillPage(this.getView(),"tnd_bidchange",null, BillOperationStatus.EDIT,ShowType.MainNewTabPage,paraMap,null);
                } else {
                    // Cancelling stops the bidchange operation itself; the message asks the user
                    // to deal with the pending change bill first.
                    evt.setCancel(true);
                    this.getView().showMessage(ResManager.loadKDString("该寻源项目已有未处理的变更单,请先处理", "TndOpenChangePage_0",
                            "scm-tnd-common", new Object[0]));
                    return;
                }
                break;
            case "changequery":
                Map<String, Object> queryParaMap = new HashMap<>(1);
                if (this.isTenderBill()) {
                    queryParaMap.put("projectid", obj.getDynamicObject("project").getPkValue());
                    queryParaMap.put("supplierid", obj.getDynamicObject("supplier").getPkValue());
                    queryParaMap.put("tenderid", obj.getPkValue());
                    queryParaMap.put("entityname", obj.getDataEntityType().getName());
                } else {
                    // Project bills pass only their own id, so the query page gets no supplier or
                    // tender values.
                    queryParaMap.put("projectid", obj.getPkValue());
                }
                OpenFormUtils.openDynamicPage(this.getView(), "src_changequery", ShowType.Modal, queryParaMap, null);
                break;
        }

    }

    /**
     * Builds a BillShowParameter and shows it from currView; a null paramMap or closeCallBack is
     * simply not set, so callers may leave either out.
     */
    private void openBillPage(IFormView currView, String pageKey, Object billId, BillOperationStatus openStatus, ShowType showType, Map<String, Object> paramMap, CloseCallBack closeCallBack) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId(pageKey);
        bsp.setPkId(billId);
        bsp.setBillStatus(openStatus);
        bsp.getOpenStyle().setShowType(showType);
        if (paramMap != null) {
            bsp.setCustomParams(paramMap);
        }

        if (closeCallBack != null) {
            bsp.setCloseCallBack(closeCallBack);
        }

        currView.showForm(bsp);
    }


    private Object getBidChangeObjId(Object projectId) {
        // 当前用户关联供应商未审核的变更单
        String selectFields = "id";
        // projectId must print as a whole number, e.g. 12345L gives "12345"; a non-numeric key
        // would make parseLong throw.
        QFilter projectFilter = new QFilter("project", "=", Long.parseLong(projectId.toString()));
        projectFilter.and("billstatus", "!=", BillStatusEnum.AUDIT.getVal());
        List<Long> supIdsList = BizPartnerUtil.getSupplierByUserOfBizPartner();
        // Only suppliers linked to the current user through the business partner count. queryOne
        // yields one matching row or null, and only its id is used.
        projectFilter.and("supplier", "in", supIdsList);
        DynamicObject bidChange = QueryServiceHelper.queryOne("tnd_bidchange", selectFields, new QFilter[]{projectFilter});
        if (null == bidChange) {
            return null;
        } else {
            return bidChange.get("id");
        }
    }

    private boolean isTenderBill() {
        if ("tnd_tenderbill".equals(this.getView().getEntityId()) || "tnd_quotebill".equals(this.getView().getEntityId())) {
            return true;
        } else {
            return false;
        }
    }
}
