/*
 * Handles operations and component visibility for the tender bill's component template. Each
 * operation first passes a license check that cancels it with the license message when no license
 * is found. Save and submit renumber a bill whose number is found on another record, and audit
 * invokes submit first and is cancelled if submit fails. The attachment component list is emptied.
 * Components from the parent's attachment list are hidden when their data has no entry rows.
 */
package kd.scm.tnd.common.comptpl;

import java.util.HashSet;
import java.util.List;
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
 * 标段的模板切换实现
 */
public class TndTenderBillCompTplServiceImpl extends PdsCompTplServiceImpl {
    
    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        this.initParam(context); // 获取IFormView、IModel和BillCompTplTargetInfo

        BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();

        // 特征许可检查
        Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
        if (!(Boolean)checkResult.get("hasLicense")) {
            evt.setCancel(true);
            evt.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }

        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
            case "submit":
                // 单据编号检验，重复时重新生成编号
                long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                String billNo = this.getModel().getDataEntity().getString("billno");
                // Both the duplicate check and the new number use the tnd_quotebill entity, and
                // the record's own id is excluded so it never matches itself.
                QFilter qFilters = new QFilter("billno", "=", billNo).and("id", "!=", Long.valueOf(billId));
                if (QueryServiceHelper.exists("tnd_quotebill", qFilters.toArray())) {
                    billNo = CodeRuleServiceHelper.getNumber("tnd_quotebill", getModel().getDataEntity(), null);
                    this.getModel().setValue("billno", billNo);
                }
                super.beforeDoOperation(context);
                break;
            case "audit":
                // Audit depends on a successful submit; on failure the audit is cancelled and its
                // own logic never runs.
                OperationResult result = this.getView().invokeOperation("submit");
                if (!result.isSuccess()) {
                    evt.setCancel(true);
                    return;
                }
                // Marks the successful submit result so its message is not shown.
                result.setShowMessage(false);
                break;
          
            default:
                super.beforeDoOperation(context);
                break;
        }
    }
    
    @Override
    public List<String> getAttachCompKeyList() {
        List<String> attachCompKeyList = super.getAttachCompKeyList();
        // Emptying the returned list leaves this template with no attachment panel components.
        attachCompKeyList.clear(); // 去掉附件面板
        return attachCompKeyList;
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
    public boolean isEmpty(String compKey) {
        // Only components found by isPurListComp are checked. Here a missing component data object
        // does not hide the component; only an existing one with zero entry rows does.
        boolean isEmpty = false;
        // 采购清单中也有的组件
        if (this.isPurListComp(compKey)) {
            
            DynamicObject obj = this.getModel().getDataEntity();
            String entry_entity = "entryentity";
            if ("src_purlist_item".equals(compKey)) {
                entry_entity = "itementity";
            }
            DynamicObject compDataObj = TemplateUtil.getCompData(obj, compKey);
            if (null != compDataObj) {
                DynamicObjectCollection cols = compDataObj.getDynamicObjectCollection(entry_entity);
                if (cols.size() == 0) {
                    isEmpty = true;
                }
            }
        }
        return isEmpty;
    }

    private List<String> purListCompList = null;
    
    /**
     * 是否是采购清单模板上的组件
     */
    private boolean isPurListComp(String compKey) {
        // Filled once from the parent's getAttachCompKeyList, not from the clearing override
        // above, and reused on later calls.
        if (null == purListCompList) {
            purListCompList = super.getAttachCompKeyList();
        }
        // A HashSet copy is built on every call just for this lookup; the answer is the same as
        // purListCompList.contains(compKey).
        if (new HashSet<String>(purListCompList).contains(compKey)) {
            return true;
        }
        return false;
    }
}
