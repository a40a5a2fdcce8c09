/*
 * Blocks auditing or unauditing a quote while the negotiation bill of the same project and turns
 * has its quote bid opened. It reads isquotebidopen and opentype from the single src_negotiatebill
 * that matches both fields. The validation fails unless that bill is absent, not opened, or has
 * opentype 9.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

public class TndQuoteBillNegotiateValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData validatorData) {
		validatorData.setSucced(true);
		long projectId =validatorData.getBillObj().getDynamicObject("project").getLong("id");
		String turns =validatorData.getBillObj().getString("turns");
		QFilter qFilter = new QFilter("project","=",projectId);//已开标
		qFilter.and("turns","=",turns);
        DynamicObject negotiatebill = QueryServiceHelper.queryOne("src_negotiatebill", "isquotebidopen,opentype", new QFilter[]{qFilter});
        // Any one of these three cases lets the quote pass with the success flag set at the start.
        if (null == negotiatebill || !negotiatebill.getBoolean("isquotebidopen") || "9".equals(negotiatebill.getString("opentype"))) {
        	return;
        }
		String operation = validatorData.getOperation();
		if(Objects.equals(operation, "audit")) {
			validatorData.setMessage(ResManager.loadKDString("议价已开标，不允许报价。",
					"TndQuoteBillNegotiateValidator_2", "scm-tnd-opplugin", new Object[0]));
		}else if(Objects.equals(operation, "unaudit")) {
			validatorData.setMessage(ResManager.loadKDString("议价已开标，不允许撤回。",
					"TndQuoteBillNegotiateValidator_3", "scm-tnd-opplugin", new Object[0]));
		}
		// Failure is set for every operation that reaches here, though only audit and unaudit set
		// a message.
		validatorData.setSucced(false);
	}
}
