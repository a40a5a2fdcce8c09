/*
 * List plugin for `tnd_question`. It adds the extension filter scheme to the list query, runs
 * reply verification for the selected rows, and opens the query, clarify or reply bill as a modal
 * after the matching operation succeeds. Each modal carries its operation key as the callback
 * action id, and when one of those modals closes the list is refreshed.
 */
package kd.scm.tnd.formplugin.list;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndQuestionList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent evt) {
        //扩展过滤方案插件
        List<QFilter> qFilterList = evt.getQFilters();
        // Adds the filter built from the `pds_extfilter` configuration for `tnd_question` to the
        // list's query filters.
        QFilter extFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_question",
            this.getView(), null);
        qFilterList.add(extFilter);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs hyperClick) {
        super.billListHyperLinkClick(hyperClick);
        String fieldName = hyperClick.getFieldName();
        // Clicking the project number cancels the default link when the selected rows pass reply
        // verification and opens the reply form instead. If verification fails, the default link
        // proceeds without a message.
        if ("project_billno".equals(fieldName)) {
            Map<String, Object> paramMap =
                    PdsCommonUtils.getSelectPrimaryKeysMap(this.getView());
            PdsQuestionContext context =
                    PdsQuestionFacade.replySelectVerify("tnd_question", paramMap);
            if (context.isSucced()) {
                hyperClick.setCancel(true);
                this.reply("reply");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only "reply" gets a pre-check, and a failed check cancels the operation before it runs.
        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (opKey) {
            case "reply":
                this.replyVerify(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Forms open only after a successful operation. A null result is treated the same as a
        // failure.
        if (null == result || !result.isSuccess()) {
            return;
        }
        switch (opKey) {
            case "query":
                this.query(opKey);
                break;
            case "reply":
                this.reply(opKey);
                break;
            case "clarify":
                this.clarify(opKey);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // These action ids are the operation keys passed into each `CloseCallBack`, so closing any
        // of the three modals refreshes the list.
        switch (actionId) {
            case "query":
            case "reply":
            case "clarify":
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    private void replyVerify(BeforeDoOperationEventArgs args) {
        Map<String, Object> paramMap =
                PdsCommonUtils.getSelectPrimaryKeysMap(this.getView());
        PdsQuestionContext context =
                PdsQuestionFacade.replySelectVerify("tnd_question", paramMap);
        if (!context.isSucced()) {
            args.setCancel(true);
            this.getView().showMessage(context.getMessage().toString());
        }
    }

    private void query(String opKey) {
        // Opens a new `tnd_query` bill (id 0, ADDNEW) and passes the selected primary keys as
        // parameters.
        OpenFormUtils.openBillPage(this.getView(), "tnd_query", 0,
                BillOperationStatus.ADDNEW, ShowType.Modal,
                PdsCommonUtils.getSelectPrimaryKeysMap(this.getView()),
                new CloseCallBack(this, opKey));
    }

    private void clarify(String opKey) {
        OpenFormUtils.openBillPage(this.getView(), "tnd_clarify", 0,
                BillOperationStatus.ADDNEW, ShowType.Modal,
                PdsCommonUtils.getSelectPrimaryKeysMap(this.getView()),
                new CloseCallBack(this, opKey));
    }

    private void reply(String opKey) {
        Map<String, Object> paramMap = PdsCommonUtils.getSelectPrimaryKeysMap(this.getView());
        // Expects at least one id under "billid". Only the first selected question is opened in
        // edit mode, while the whole parameter map is passed along.
        List<Long> billIds = (List<Long>) paramMap.get("billid");
        OpenFormUtils.openBillPage(this.getView(), "tnd_reply", billIds.get(0),
                BillOperationStatus.EDIT, ShowType.Modal, paramMap,
                new CloseCallBack(this, opKey));
    }
}
