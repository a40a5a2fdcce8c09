/*
 * For tnd_apply bills only, stops a supplier from viewing or downloading tender documents while
 * the enroll status still equals UNENROLL.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 文档描述：供应商报表价时校验项目报名是否成功
 * 
 */
public class TndEnrollStatusValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {
		// Other entity types return at once and leave the success flag as the caller set it.
		if (!context.getBillObj().getDataEntityType().getName().equals("tnd_apply")) {
			return;
		}
		// A null enrollstatus does not equal UNENROLL's value, so it passes.
		if (EnrollStatusEnums.UNENROLL.getValue().equals(context.getBillObj().getString("enrollstatus"))) {
			context.setSucced(false);
			context.setMessage(ResManager.loadKDString("当前项目需要报名后才能查看和下载标书!",
					"TndEnrollStatusValidator_0", "scm-tnd-opplugin", new Object[0]));
		}else{
			context.setSucced(true);
		}
	}

}
