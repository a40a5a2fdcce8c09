/*
 * Sets which action buttons a supplier sees on a tender enrollment bill or an invitation letter,
 * and opens the tender, quote, online bidding or payment bill that each button stands for.
 * afterBindData works out the supplier ids, then setUnVisible and setVisibleTenderAndQuote show or
 * hide buttons using the project record from getProject. setVisibleTenderAndQuote also stores the
 * tender and quote bill ids in the page cache. afterDoOperation later reads those cached ids when
 * the tender or quote button runs, so the stored ids match the state at the last data bind. The
 * bidding and payment buttons query the database again when clicked.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.tnd.common.util.TndInviteLetterUtil;

public class TndApplyAndInviteLetterEdit extends AbstractBillPlugIn {

    /**
     * The supplier ids depend on the entity. An invitation letter counts only when its cfmstatus
     * is "B", and then only its own supplier is used. An enrollment bill counts only when
     * enrolled, and then every supplier linked to the logged-in user is used. Any other entity id
     * leaves the set empty but still runs the visibility steps. The steps run in a fixed order:
     * show all four buttons, let setUnVisible hide some, then let setVisibleTenderAndQuote decide
     * bar_tender and bar_quote last. That last step replaces whatever setUnVisible set for those
     * two buttons.
     */
    @Override
    public void afterBindData(EventObject e) {
        Set<Long> supplierIds = new HashSet<>(8);
        String entityId = this.getView().getEntityId();

        if (Objects.equals(entityId, "tnd_inviteletter")) {
            DynamicObject inviteObj = this.getModel().getDataEntity();

            // 当邀请函为未确认，不显示
            if (!Objects.equals(inviteObj.getString("cfmstatus"), "B")) {
                // Returning here skips every setVisible call and every page-cache write, so the
                // buttons keep the state the form loaded with.
                return;
            }
            //邀请函已确认
            long supplierId = SrmCommonUtil.getPkValue(inviteObj.getDynamicObject("supplier"));
            supplierIds.add(supplierId);
        } else if (Objects.equals(entityId, "tnd_apply")) {
            DynamicObject applyObj = this.getModel().getDataEntity();

            // 没有报名记录，不显示
            if (!Objects.equals(applyObj.getString("enrollstatus"), EnrollStatusEnums.ENROLLED.getValue())) {
                return;
            }

            // 根据登录账号获取供应商
            supplierIds.addAll(BizPartnerUtil.getSupplierByUserOfBizPartner());
        }

        // 先显示全部按钮
        this.getView().setVisible(Boolean.TRUE, "bar_tender", "bar_quote", "bar_viehall", "bar_payment");

        // 公共：显示/隐藏控制
        setUnVisible(supplierIds);

        // 获取应答的供应商ID，设置显示/隐藏
        setVisibleTenderAndQuote(SrmCommonUtil.getPkValue(getProject()), supplierIds);
    }


    /**
     * An invitation letter points to its project through the project field, which can be null. Any
     * other entity is treated as the project record itself.
     */
    private DynamicObject getProject() {
        String entityId = this.getView().getEntityId();
        
        if (Objects.equals(entityId, "tnd_inviteletter")) {
            return this.getModel().getDataEntity().getDynamicObject("project");
        } else {
            return this.getModel().getDataEntity();
        }
    }


    /**
     * Buttons are hidden in layers. The source type hides either the tender and quote buttons or
     * the bidding-hall button. The payment button is then hidden by the first rule that matches:
     * no fee way or code C020701, the bid deadline having passed, or no payment left open. The
     * early returns mean the payment query runs only when both earlier rules pass.
     */
    private void setUnVisible(Set<Long> supplierIds) {
        DynamicObject projectObj = this.getProject();

        if (null == projectObj) {
            return;
        }

        // 寻源方式：竞价、电子拍卖
        String sourceType = projectObj.getString("sourcetype.number");

        if (null != sourceType && (
                SourceTypeEnums.VIE.getValue().equals(sourceType)
                        || SourceTypeEnums.ELECTRONIC_AUCTION.getValue().equals(sourceType)
        )) {
            this.getView().setVisible(Boolean.FALSE, "bar_tender", "bar_quote");
        } else {
            this.getView().setVisible(Boolean.FALSE, "bar_viehall");
        }


        // 缴费方式
        String feeway = projectObj.getString("feeway.number");
        if (null == feeway || feeway.trim().length() == 0 || "C020701".equals(feeway)) {
            this.getView().setVisible(Boolean.FALSE, "bar_payment");
            return;
        }

        // 投标截止日期
        Date stopDate = projectObj.getDate("stopbiddate");
        // Example: with stopbiddate at 10:00 and now at 10:05, compareTo returns a positive value
        // and the button is hidden. At exactly 10:00 the result is 0, so the button stays visible.
        if (null != stopDate && TimeServiceHelper.now().compareTo(stopDate) > 0) {
            this.getView().setVisible(Boolean.FALSE, "bar_payment");
            return;
        }

        // 是否已经缴费
        if (isFinishPayment(supplierIds, SrmCommonUtil.getPkValue(projectObj))) {
            this.getView().setVisible(Boolean.FALSE, "bar_payment");
        }
    }

    /**
     * The result is true when no tnd_payment row for this project and these suppliers has status
     * NOPAY or NOCONFIRM. It is therefore also true when the supplier has no payment rows at all.
     */
    private boolean isFinishPayment(Set<Long> supplierIds, long projectId) {
        QFilter qfilters = new QFilter("project", "=", projectId);
        qfilters.and("supplier", "in", supplierIds);
        qfilters.and(new QFilter("paystatus", "=", PayStatusEnums.NOPAY.getValue()).or("paystatus", "=", PayStatusEnums.NOCONFIRM.getValue()));
        return !QueryServiceHelper.exists("tnd_payment", qfilters.toArray());
    }


    /**
     * Both queries share one filter: the project, the suppliers, bills in SAVE status, and a
     * deadline that is unset or not yet past. A match caches the bill id and shows the button. No
     * match caches null and hides it. openTenderBill and openQuoteBill depend on these cache
     * entries.
     */
    private void setVisibleTenderAndQuote(long projectId, Set<Long> supplierIds) {
        QFilter qfilters = new QFilter("project.id", "=", projectId).and("supplier.id", "in", supplierIds);
        qfilters.and("billstatus", "=", BillStatusEnum.SAVE.getVal());
        qfilters.and(new QFilter("deadline", ">=", TimeServiceHelper.now()).or("deadline", "is null", TimeServiceHelper.now()));

        DynamicObject tenderObj = QueryServiceHelper.queryOne("tnd_tenderbill", "id", qfilters.toArray());

        if (null != tenderObj) {
            this.getPageCache().put("tenderid", tenderObj.getString("id"));
            this.getView().setVisible(Boolean.TRUE, "bar_tender");
        } else {
            this.getPageCache().put("tenderid", null);
            this.getView().setVisible(Boolean.FALSE, "bar_tender");
        }

        DynamicObject quoteObj = QueryServiceHelper.queryOne("tnd_quotebill", "id", qfilters.toArray());
        if (null != quoteObj) {
            this.getPageCache().put("quoteid", quoteObj.getString("id"));
            this.getView().setVisible(Boolean.TRUE, "bar_quote");
        } else {
            this.getPageCache().put("quoteid", null);
            this.getView().setVisible(Boolean.FALSE, "bar_quote");
        }
    }

    /**
     * Only an operation result that exists and reports failure stops here. A null result still
     * goes on to the switch.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        OperationResult result = evt.getOperationResult();
        if (null != result && !result.isSuccess()) {
            return;
        }
        String opKey = evt.getOperateKey();
        switch (opKey) {
            case "tender": {
                this.openTenderBill();
                break;
            }
            case "quote": {
                this.openQuoteBill();
                break;
            }
            case "viehall": {
                this.openVieBill(this.getProject());
                break;
            }
            case "payment": {
                this.openPaymentBill(this.getProject());
                break;
            }
        }
    }

    /**
     * 打开电子竞价界面
     *
     * @param obj 项目单据
     */
    private void openVieBill(DynamicObject obj) {
        // The quote-bill filter adds the supplier in one of two ways. On an enrollment bill it
        // uses the user's suppliers, through the field that matches the supplier type. On an
        // invitation letter it uses the letter's own supplier. Only a submitted, competitive quote
        // bill is accepted. The first match is used to build the parameters for the online bidding
        // page.
        long projectId = SrmCommonUtil.getPkValue(obj);
        QFilter quoteFilter = new QFilter("project", "=", projectId);
        String entityId = this.getView().getEntityId();

        if (Objects.equals(entityId, "tnd_apply")) {
            // 根据登录账号获取供应商
            List<Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
            String supplierType = SupplierUtil.getSupType(null);
            String supFilterPro = SupplierUtil.getSupProBySupType(supplierType);

            quoteFilter.and(supFilterPro, "in", supplierList);
        } else if (Objects.equals(entityId, "tnd_inviteletter")) {
            quoteFilter.and("supplier", "=", PdsCommonUtils.object2Long(this.getModel().getDataEntity().getDynamicObject("supplier").getPkValue()));
        }

        quoteFilter.and("iscompete", "=", "1");
        quoteFilter.and("billstatus", "=", BillStatusEnum.SUBMIT.getVal());

        DynamicObject quoteObj = QueryServiceHelper.queryOne("tnd_quotebill", "id", quoteFilter.toArray());

        // The tip is shown both when no quote bill matches and when PdsVieHelper returns no
        // parameter map.
        if (quoteObj != null) {
            Map<String, Object> paraMap = PdsVieHelper.getQuoteBillMap(quoteObj.getLong("id"));
            if (paraMap != null) {
                OpenFormUtils.openDynamicPage(this.getView(), "tnd_vie_online", ShowType.MainNewTabPage, paraMap, null);
                return;
            }
        }

        this.getView().showTipNotification(ResManager.loadKDString("请选择有效的电子竞价项目。", "TndApplyAndInviteLetterEdit_4", "scm-tnd-formplugin", new Object[0]));
    }

    /**
     * A missing srctype falls back to "", so the method returns true only when tendertype is
     * exactly "2".
     */
    private boolean isOpenTenderType(DynamicObject obj) {
        String projectTenderType = Optional.ofNullable(obj.getDynamicObject("srctype"))
                .map(e -> e.getString("tendertype"))
                .orElse("");

        // 公开招标时，不考虑邀请函
        return "2".equals(projectTenderType);
    }


    /**
     * 打开缴费单界面
     *
     * @param obj 项目单据
     */
    private void openPaymentBill(DynamicObject obj) {
        // The page opens only if the project's invitation letter is confirmed or the project is a
        // public tender. Otherwise nothing is shown at all. How it opens depends on the number of
        // payment rows for the user's suppliers: zero rows shows a tip, one row opens that bill
        // for editing, and more than one opens a list limited to their ids.
        long projectId = SrmCommonUtil.getPkValue(obj);

        if (TndInviteLetterUtil.isInviteLetterConfirm(projectId) || isOpenTenderType(obj)) {
            List<Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
            String supplierType = SupplierUtil.getSupType(null);
            String supFilterPro = SupplierUtil.getSupProBySupType(supplierType);

            QFilter qFilter = new QFilter("project", "=", projectId);
            qFilter.and(supFilterPro, "in", supplierList);
            DynamicObjectCollection payObjs = QueryServiceHelper.query("tnd_payment", "id", qFilter.toArray());
            if (payObjs == null || payObjs.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("该项目无需缴费！", "TndApplyAndInviteLetterEdit_1", "scm-tnd-formplugin", new Object[0]));
                return;
            } else if (payObjs.size() == 1) {
                // 当只有一张缴费单明细时，直接打开缴费单
                OpenFormUtils.openBillPage(this.getView(), "tnd_payment", payObjs.get(0).getLong("id"), BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
            } else {
                // 打开列表
                Set<Long> paySet = payObjs.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
                QFilter qfilters = new QFilter("id", "in", paySet);
                OpenFormUtils.openListPage(this.getView(), "tnd_payment", ShowType.MainNewTabPage, null, qfilters, null);
            }
        }
    }

    /**
     * 打开投标单
     */
    private void openTenderBill() {
        // This reads the id cached by setVisibleTenderAndQuote during the last data bind. A
        // missing entry or one that parses to 0 shows the message instead of opening a form.
        Object billId = this.getPageCache().get("tenderid");
        if (null == billId || Long.parseLong(billId.toString()) == 0L) {
            this.getView().showMessage(ResManager.loadKDString("未找到投标单", "TndApplyAndInviteLetterEdit_2", "scm-tnd-formplugin", new Object[0]));
            return;
        }

        this.getView().showForm(BillFormUtil.assembleShowBillFormParam("tnd_tenderbill",
                ShowType.MainNewTabPage,
                OperationStatus.EDIT,
                Long.parseLong(billId.toString()),
                null, null));
    }

    /**
     * 打开报价单
     */
    private void openQuoteBill() {
        // This works the same way as openTenderBill, but uses the quoteid cache entry and the
        // quote bill form.
        Object billId = this.getPageCache().get("quoteid");
        if (null == billId || Long.parseLong(billId.toString()) == 0L) {
            this.getView().showMessage(ResManager.loadKDString("未找到报价单", "TndApplyAndInviteLetterEdit_3", "scm-tnd-formplugin", new Object[0]));
            return;
        }

        this.getView().showForm(BillFormUtil.assembleShowBillFormParam("tnd_quotebill",
                ShowType.MainNewTabPage,
                OperationStatus.EDIT,
                Long.parseLong(billId.toString()),
                null, null));
    }
}
