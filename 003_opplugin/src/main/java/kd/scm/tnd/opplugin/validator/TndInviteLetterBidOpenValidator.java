/*
 * Blocks accepting or refusing an invitation once the project's bid opening has begun. The result
 * is first marked passed, then src_project is checked for the bill's project with openstatus above
 * "1", and a match fails the result.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 邀请函接受拒绝时查看是否已开标
 *
 */
public class TndInviteLetterBidOpenValidator implements ISrcValidator {

	@Override
	public void validate(SrcValidatorData validatorData) {
		// 默认校验通过
		validatorData.setSucced(true);

		long projectId = validatorData.getBillObj().getDynamicObject("project").getLong("id");
		QFilter qFilter = new QFilter("id", "=", projectId);
		qFilter.and("openstatus", ">", "1");
		if (QueryServiceHelper.exists("src_project", qFilter.toArray())) {
			validatorData.setSucced(false);
			String operation = validatorData.getOperation();
			// Confirm and refuse each get their own message; any other operation fails without
			// one.
			if (Objects.equals(operation, "confirm")) {
				validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许接受邀请!",
						"TndInviteLetterBidOpenValidator_0", "scm-tnd-opplugin", new Object[0]));
			} else  if (Objects.equals(operation, "refuse")) {
				validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许拒绝邀请!",
						"TndInviteLetterBidOpenValidator_1", "scm-tnd-opplugin", new Object[0]));
			}
		}
	}
}
