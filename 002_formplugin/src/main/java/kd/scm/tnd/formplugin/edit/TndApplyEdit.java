/*
 * Fills in the current supplier's enrollment status and latest enrollment time on a tender project
 * bill, and handles its enroll and notice-query buttons. The status and time are computed from the
 * logged-in user's partner suppliers each time data is bound. A successful enroll operation opens
 * a modal enrollment form, and the notice query opens a list of the project's notices.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndApplyUtils;

public class TndApplyEdit extends AbstractBillPlugIn{

    /**
     * The status is set before the apply time. The data-changed flag is then cleared so that these
     * setValue calls, made only for display, do not mark the bill as modified.
     */
    @Override
    public void afterBindData(EventObject eventobject) {
        super.afterBindData(eventobject);
        setEnrollStatus();
        setApplyTime();
        getModel().setDataChanged(false);
    }

    /**
     * Only enrollment rows for this bill and the user's suppliers count, and null times are
     * skipped. Example: rows with times 09:00, null and 11:30 give 11:30, which is then shown. If
     * no row has a time, the field is hidden and keeps its current value.
     */
    private void setApplyTime() {
        QFilter qfilter = new QFilter("billid", "=", getModel().getDataEntity().getPkValue());
        List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner();
        qfilter.and("supplier.id", "in", supplierIds);
        DynamicObjectCollection cols = QueryServiceHelper.query("src_enrollsupplier", "applytime", qfilter.toArray());
        Date applyTime = cols.stream().map(col -> col.getDate("applytime")).filter(Objects::nonNull).max(Date::compareTo).orElse(null);
        if(Objects.nonNull(applyTime)){
            getModel().setValue("applytime", applyTime);
            getView().setVisible(Boolean.TRUE, "applytime");
        }else{
            getView().setVisible(Boolean.FALSE, "applytime");
        }
    }

    /**
     * The enroll form opens only after a successful enroll operation. querynotice runs whatever
     * its result was.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey){
            case "enroll":{
                if (args.getOperationResult().isSuccess()) {
                    openBidEnroll();
                }
                break;
            }
            case "querynotice":{
                openQuoNoticeList();
                break;
            }
        }
    }

    /**
     * The project id and three dates are passed to the modal tnd_bidenroll form. The close
     * callback is keyed by the form's name so the result can be told apart on return.
     */
    private void openBidEnroll() {
        Map<String, Object> paraMap = new HashMap<String,Object>(16);
        paraMap.put("project",getModel().getDataEntity().getPkValue());
        paraMap.put("stopbiddate",getModel().getDataEntity().getDate("stopbiddate"));
        paraMap.put("replydate",getModel().getDataEntity().getDate("replydate"));
        paraMap.put("billdate",getModel().getDataEntity().getDate("billdate"));
        OpenFormUtils.openDynamicPage(getView(), "tnd_bidenroll", ShowType.Modal, paraMap, new CloseCallBack(this, "tnd_bidenroll"));
    }

    /**
     * Notices are found in sou_notice by srcbillid equal to this project, and their ids then
     * filter the quo_notice list page. If there are no rows, only a tip is shown.
     */
    private void openQuoNoticeList() {
        QFilter projectFilter = new QFilter("srcbillid", "=", PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue()));
        DynamicObjectCollection rows = QueryServiceHelper.query("sou_notice", "id", projectFilter.toArray());
        if (rows.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("本项目暂无公告。", "TndApplyEdit_1", "scm-tnd-formplugin", new Object[0]));
            return;
        }
        Set<Long> noticeIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        QFilter noticeFilter = new QFilter("id", "in", noticeIds);
        OpenFormUtils.openListPage(getView(), "quo_notice", ShowType.MainNewTabPage, null, noticeFilter, null);
    }

    /**
     * The status is computed from the user's enrollment ids and invitation ids for this one
     * project, together with its reply and bid-stop dates. The enroll button is hidden for every
     * status except UNENROLL.
     */
    public void setEnrollStatus(){
        List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner();
        List<Long> projectIds = new ArrayList<>();
        projectIds.add((Long)getModel().getDataEntity().getPkValue());
        Set<Long> enrollIds = TndApplyUtils.getEnrollIds(supplierIds, projectIds);
        Set<Long> inviteIds = TndApplyUtils.getInviteIds(supplierIds, projectIds);
        getModel().setValue("enrollstatus",TndApplyUtils.getEnrollStatus(getModel().getDataEntity(),enrollIds,inviteIds,getModel().getDataEntity().getDate("replydate"),getModel().getDataEntity().getDate("stopbiddate")));
        if (!EnrollStatusEnums.UNENROLL.getValue().equals(getModel().getValue("enrollstatus"))) {
            getView().setVisible(Boolean.FALSE,"bar_enroll");
        }
    }
}
