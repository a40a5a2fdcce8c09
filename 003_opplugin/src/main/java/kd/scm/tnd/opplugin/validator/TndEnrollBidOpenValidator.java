/*
 * Blocks enrollment once bid opening has begun. It marks the result passed, then looks up the
 * bill's project in src_project with openstatus above "1"; a match fails the result.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 项目报名后开标校验控制
 *
 */
public class TndEnrollBidOpenValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData validatorData) {
		// 默认校验通过
		validatorData.setSucced(true);

		long projectId = validatorData.getBillObj().getDynamicObject("project").getLong("id");
		QFilter qFilter = new QFilter("id", "=", projectId);
		qFilter.and("openstatus", ">", "1");
		if(QueryServiceHelper.exists("src_project", qFilter.toArray())){
			validatorData.setSucced(false);
			String operation = validatorData.getOperation();
			// Only the confirm operation gets a message; any other operation still fails, but with
			// no text.
			if(Objects.equals(operation,"confirm")){
			    validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许报名。",
                        "TndEnrollBidOpenValidator_1", "scm-tnd-opplugin", new Object[0]));
            }

		}
	}
}
