/*
 * Marks the business record behind an early warning and saves it. The warning's data source id is
 * used both as the entity name to load the record and as the switch key. Sourcing projects get
 * isspecial set to 1, while negotiation, tender and quote bills get isnotice set to 1.
 */
package kd.scm.tnd.common.warn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

/**
 * 
 * 寻源预警状态更新
 *
 */
public class TndEarlyWarnMessageStatusHandler implements IPdsEarlyWarnHandler{

	@Override
	public void process(PdsEarlyWarnContext context) {
		if(context.getDynamicObject() == null)
			return;
		
		String billType = context.getEarlyWarnContext().getEarlyWarn().getDataSourceId();
		long billId = SrmCommonUtil.getPkValue(context.getDynamicObject());
		
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, billType);
		
		switch (billType) {
		case "src_project":
			billObj.set("isspecial", "1");
			break;
		case "src_negotiatebill":
		case "tnd_tenderbill":
		case "tnd_quotebill":
			billObj.set("isnotice", "1");
			break;
		}
		
		// Entity types not listed above are still saved, with no field changed.
		SaveServiceHelper.save(new DynamicObject[] { billObj });
	}
	
}
