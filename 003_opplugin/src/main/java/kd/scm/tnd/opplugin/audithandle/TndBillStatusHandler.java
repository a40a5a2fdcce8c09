/*
 * Sets the audited bill's own status fields and saves the bill. Audit records the trimmed login
 * IP, the current time as bill date, AUDIT bill status and PROCESSED business status. Unaudit
 * clears the IP and restores SAVE and PROCESSING.
 */
package kd.scm.tnd.opplugin.audithandle;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 投标单状态处理器
 * 
 *
 */
public class TndBillStatusHandler implements ITndBillAuditHandler {
	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(TndBillAuditContext context) {
		setBillStatus(context);
	}
	
	/**
	 * 设置单据的审核或反审核状态
	 * @param context
	 */
	protected void setBillStatus(TndBillAuditContext context) {
		if (context.isAudit()) {
			context.getBillObj().set("supplierip", StringUtils.trim(RequestContext.get().getLoginIP()));
			context.getBillObj().set("billdate", TimeServiceHelper.now());
			context.getBillObj().set("billstatus", BillStatusEnum.AUDIT.getVal());
			context.getBillObj().set("bizstatus", ProcessStatusEnums.PROCESSED.getValue());
		}else {
			// The bill date set at audit is kept on unaudit.
			context.getBillObj().set("supplierip",null);
			context.getBillObj().set("billstatus", BillStatusEnum.SAVE.getVal());
			context.getBillObj().set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
		}	
		//保存数据
		PdsCommonUtils.saveDynamicObjects(context.getBillObj());
	}
}
