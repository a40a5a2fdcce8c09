/*
 * Before the enrollment operation's transaction, each valid bill is passed to the shared
 * enrollment facade, and the whole operation is cancelled if any bill fails.
 */
package kd.scm.tnd.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.scm.pds.common.enroll.PdsEnrollContext;
import kd.scm.pds.common.enroll.PdsEnrollFacade;

/**
 *招投标项目报名信息扩展点
 *
 */
public class TndBidenrollOp extends AbstractOperationServicePlugIn {
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs args) { 
		for(ExtendedDataEntity dataEntity : args.getValidExtDataEntities()) {
			DynamicObject billObj = dataEntity.getDataEntity();
			PdsEnrollContext context = PdsEnrollFacade.enrollHandle(billObj);
			// When several bills fail, each one sets the cancel message again, so the last failing
			// bill's message is the one kept.
			if(!context.isSucced()) {
				args.setCancel(true);
				args.setCancelMessage(context.getMessage().toString());
				
			}
		}
	}
}
