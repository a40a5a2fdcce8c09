/*
 * Stops a tender quote from being withdrawn after its bid deadline. The deadline is reloaded from
 * the stored tnd_quotebill by primary key and compared with the server time from
 * TimeServiceHelper. A missing deadline passes.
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
 * 招标报价撤回，校验投标截止时间是否已过。
 */
public class TndQuoteBillUnAuditStopDateValidator implements ISrcValidator {

	@Override
	public void validate(SrcValidatorData validatorData) {
		validatorData.setSucced(true);

		// 返回投标截止时间
		DynamicObject tenderObj = BusinessDataServiceHelper.loadSingle(validatorData.getBillObj().getPkValue(),"tnd_quotebill");
		Date stopbiddate = tenderObj.getDate("deadline");
		if (stopbiddate==null) {
			return;
		} 
		// 校验投标截止时间
		Date now=TimeServiceHelper.now();
		// A deadline equal to the current instant is not before it, so the quote still passes.
		if (stopbiddate.before(now)) {
			validatorData.setSucced(false);
			validatorData.setMessage(ResManager.loadKDString("投标截止时间已过，不允许撤回。","TndQuoteBillUnAuditStopDateValidator_1", "scm-tnd-opplugin", new Object[0]));
			return;
		}
	}
}
