/*
 * Rejects a quote on a tnd_quotebill whose saved deadline has passed. It marks the result passed
 * and reloads the quote bill by key. Supplementary rounds REPLENISH01 to REPLENISH05 and bills
 * without a deadline go through; otherwise the quote fails when the deadline is before the
 * server's current time.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 文档描述：报价时间结束时，不能报价操作
 *
 */
public class TndQuoteBillAuditValidator implements ISrcValidator {

    @Override
    public void validate(SrcValidatorData validatorData) {
        // 默认校验通过
        validatorData.setSucced(true);

        // The bill is loaded from the database, so turns and deadline reflect saved values.
        DynamicObject quoteObj = BusinessDataServiceHelper.loadSingle(validatorData.getBillObj().getPkValue(),"tnd_quotebill");
        String turns = quoteObj.getString("turns");
        // Turn values of the five supplementary rounds, which skip the deadline check.
        Set<String> turnsSet = new HashSet<>();
        turnsSet.add(QuoteTurnsEnums.REPLENISH01.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH02.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH03.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH04.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH05.getValue());
        // 补入不校验
        if(turnsSet.contains(turns)){
            return;
        }
        Object deadLineObj = quoteObj.get("deadline");
        if(null == deadLineObj){
            return;
        }
        Date stopbiddate = (Date) deadLineObj;
        Date now = TimeServiceHelper.now();
        // before is strict: a deadline equal to the current time to the millisecond still passes.
        if(stopbiddate.before(now)){
            validatorData.setSucced(false);
            validatorData.setMessage(ResManager.loadKDString("报价截止时间已过，不允许报价!",
                    "TndQuoteBillAuditValidator_0", "scm-tnd-opplugin", new Object[0]));
        }
    }

}
