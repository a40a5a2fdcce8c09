/*
 * Blocks a tender bill operation after the project's bid-stop date has passed. It reloads the bill
 * by its key and reads the date through the project reference. Success is set true only when that
 * date is absent or not earlier than now.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @Description // 投标截止时间判定
 */
public class TndTenderBillAuditValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    @Override
    public void validate(SrcValidatorData validatorData) {
        // 设置默认不成功
        validatorData.setSucced(false);
        DynamicObject tenderObj = BusinessDataServiceHelper.loadSingle(validatorData.getBillObj().getPkValue(),
                "tnd_tenderbill");
        // The dotted path reads stopbiddate from the project referenced by the reloaded tender
        // bill. A null date means there is no deadline, so the bill passes.
        Date stopbiddate = tenderObj.getDate("project.stopbiddate");
        if (stopbiddate == null) {
            validatorData.setSucced(true);
            return;
        }
        Date now = TimeServiceHelper.now();
        // 当前时间已过投标截止时间
        if (stopbiddate.before(now)) {
            validatorData.setSucced(false);
            validatorData.setMessage(ResManager.loadKDString("投标截止时间已过，不允许投标!", "TndTenderBillAuditValidator_0",
                    "scm-tnd-opplugin", new Object[0]));
            return;
        }
        validatorData.setSucced(true);
    }

}
