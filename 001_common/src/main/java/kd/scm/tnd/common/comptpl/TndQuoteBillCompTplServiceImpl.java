/*
 * Handles operations and component visibility for the quote bill's component template. Before any
 * operation a license check runs, and the operation is cancelled with the license message when no
 * license is found. On save or submit, a bill number already used by another quote bill is
 * replaced with a newly generated one before the parent handler runs. Audit first invokes submit
 * and is cancelled if submit fails. Components with no entry rows are hidden.
 */
package kd.scm.tnd.common.comptpl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.scm.common.util.FeatureCheckUtil;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 询价单模板处理
 */
public class TndQuoteBillCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        this.initParam(context); // 获取IFormView、IModel和BillCompTplTargetInfo

        BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();

        // 特征许可检查
        Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
        // hasLicense is unboxed as a Boolean, so the result map must contain it.
        if (!(Boolean)checkResult.get("hasLicense")) {
            evt.setCancel(true);
            evt.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }

        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
            case "submit":
                // 询价单编号检验，重复时重新生成编号
                long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                String billNo = this.getModel().getDataEntity().getString("billno");
                // Excluding the bill's own id stops a saved bill from matching itself: bill 100
                // numbered N is renumbered only if some other id also holds N.
                QFilter qFilters = new QFilter("billno", "=", billNo).and("id", "!=", Long.valueOf(billId));
                if (QueryServiceHelper.exists("tnd_quotebill", qFilters.toArray())) {
                    // The coding rule is evaluated against the current data entity, and the new
                    // number is written back into the model so the save or submit stores it.
                    billNo = CodeRuleServiceHelper.getNumber("tnd_quotebill", getModel().getDataEntity(), null);
                    this.getModel().setValue("billno", billNo);
                }
                super.beforeDoOperation(context);
                break;
            case "audit": // 审核前先执行提交操作
                // 调用“提交”操作
                OperationResult result = this.getView().invokeOperation("submit");
                if (!result.isSuccess()) {
                    evt.setCancel(true);
                    return;
                }
                break;
            default: // 不处理的走sdk调用的处理方法
                super.beforeDoOperation(context);
                break;
        }
    }
    
    /**
     * 处理组件显示与否
     */
    @Override
    public boolean isShowComponent(String compKey) {
        if (this.isEmpty(compKey)) {
            return false;
        }
        return super.isShowComponent(compKey);
    }
    
    /**
     * 处理组件显示与否
     */
    protected boolean isEmpty(String compKey) {
        boolean isEmpty = false;
        DynamicObject obj = this.getModel().getDataEntity();
        DynamicObject compDataObj = TemplateUtil.getCompData(obj, compKey);
        // The item-list component keeps its rows in itementity; all others use entryentity.
        String entry_entity = "entryentity";
        if ("src_purlist_item".equals(compKey)) {
            entry_entity = "itementity";
        }
        // 招标文件详情组件始终显示
        if ("tnd_biddoc_query".equals(compKey)) {
            return false;
        }

        // A missing component data object counts as empty, and so does one whose entry collection
        // has no rows.
        if (null != compDataObj) {
            DynamicObjectCollection cols = compDataObj.getDynamicObjectCollection(entry_entity);
            if (cols.size() == 0) {
                isEmpty = true;
            }
        } else {
            isEmpty = true;
        }
        return isEmpty;
    }

}
