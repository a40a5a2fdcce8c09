/*
 * Lets an invitation letter be accepted or refused only while its stored entrystatus is "C". Any
 * other status fails the result, with a message for confirm or refuse.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 邀请函接受拒绝时校验邀请函是否有效
 *
 */
public class TndInviteLetterReleaseStatusValidator implements ISrcValidator {

	@Override
	public void validate(SrcValidatorData validatorData) {
		// 默认校验通过
		validatorData.setSucced(true);

		// The bill is reloaded by its primary key and entity name, so the check reads the saved
		// entrystatus rather than the copy passed in.
		DynamicObject obj = BusinessDataServiceHelper.loadSingle(validatorData.getBillObj().getPkValue(),validatorData.getBillObj().getDynamicObjectType().getName() );

		// A null entrystatus also fails, since Objects.equals compares it with "C" as false.
		if(!Objects.equals(obj.getString("entrystatus"),"C")){
			validatorData.setSucced(false);
		    String operation = validatorData.getOperation();
		    if(Objects.equals(operation,"confirm")){
                validatorData.setMessage(ResManager.loadKDString("该邀请函已失效，不允许接受邀请",
						"TndInviteLetterReleaseStatusValidator_0", "scm-tnd-opplugin", new Object[0]));
            }else if(Objects.equals(operation,"refuse")){
                validatorData.setMessage(ResManager.loadKDString("该邀请函已失效，不允许拒绝邀请",
						"TndInviteLetterReleaseStatusValidator_1", "scm-tnd-opplugin", new Object[0]));
            }


		}


	}
}
