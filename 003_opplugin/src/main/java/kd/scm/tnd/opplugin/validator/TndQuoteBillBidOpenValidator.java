/*
 * Blocks auditing or unauditing a first-round quote once its project has been opened for bidding.
 * The check runs only when the bill's turns equal the NEGOTIATE00 value. It then looks up the
 * project in src_project with an open status above 1.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

public class TndQuoteBillBidOpenValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData validatorData) {
		validatorData.setSucced(true);
		long projectId =validatorData.getBillObj().getDynamicObject("project").getLong("id");
		String turns =validatorData.getBillObj().getString("turns");
		// Later negotiation rounds skip the project-open check and keep the success flag that was
		// set above.
		if(!QuoteTurnsEnums.NEGOTIATE00.getValue().equals(turns)) {return;}
		QFilter qFilter = new QFilter("id","=",projectId);//已开标
		qFilter.and("openstatus",">","1");
        if (QueryServiceHelper.exists("src_project", qFilter.toArray())) {  
		String operation = validatorData.getOperation();
		if(Objects.equals(operation, "audit")) {
			validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许报价。",
					"TndQuoteBillBidOpenValidator_2", "scm-tnd-opplugin", new Object[0]));
		}else if(Objects.equals(operation, "unaudit")) {
			validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许撤回。",
					"TndQuoteBillBidOpenValidator_3", "scm-tnd-opplugin", new Object[0]));
		}
		// Failure is set for any operation once the project is open, but only audit and unaudit
		// also get a message.
		validatorData.setSucced(false);
	}
	}
}
