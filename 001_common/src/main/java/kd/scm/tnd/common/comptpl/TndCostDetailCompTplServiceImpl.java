/*
 * Customises the component-template service for the cost detail bill. The "calculate" operation
 * first writes the current data entity straight to storage, then runs the "save" operation so its
 * required-field checks apply, and cancels calculate if that save fails. Every other operation key
 * goes to the parent handler unchanged.
 */
package kd.scm.tnd.common.comptpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

public class TndCostDetailCompTplServiceImpl extends PdsCompTplServiceImpl {
    
    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        this.initParam(context); // 获取IFormView、IModel和BillCompTplTargetInfo
        BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
        String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
        switch (opKey) {
            case "calculate": // 成本明细汇总表计算按钮
                // 先保存数据
                SaveServiceHelper.save(new DynamicObject[] {getModel().getDataEntity(true)});
                // 走保存操作，进行部分必录校验
                boolean isSuccess = this.doOperation("save");
                // A failed save leaves the directly saved data in place but stops the calculation
                // from running.
                if (!isSuccess) {
                    beforeDoOperation.setCancel(true);
                }
                break;

            default: // 不处理的走sdk调用的处理方法
                super.beforeDoOperation(context);
                break;
        }
    }
}
