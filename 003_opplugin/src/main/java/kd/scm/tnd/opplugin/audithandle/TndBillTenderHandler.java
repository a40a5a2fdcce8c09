/*
 * Marks the supplier's participation on the project's src_supplierinvite rows and
 * src_bidopensupplier rows when a tender or quote bill is audited or unaudited. Both entities
 * receive the same update.
 */
package kd.scm.tnd.opplugin.audithandle;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 投标单处理器
 *
 */
public class TndBillTenderHandler implements ITndBillAuditHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		updateTenderStatus(context, "src_supplierinvite");
		updateTenderStatus(context, "src_bidopensupplier");
	}

	/**
	 * 更新邀请供应商的状态
	 *
	 * @param context
	 * @param entityName
	 */
	protected void updateTenderStatus(TndBillAuditContext context, String entityName) {
		QFilter tenderQFilter = new QFilter("billid", "=", context.getProjectId());
		// Rows are limited to this project and supplier, exclude rows whose isdiscard is not "0",
		// and, for multi-package projects, include only the packages collected in the context.
		tenderQFilter.and("supplier", "=", Long.valueOf(context.getSupplierId()));
		// 是否放弃投标
		tenderQFilter.and("isdiscard", "=", "0");
		if (context.isMultipackage()) {
			tenderQFilter.and("package", "in", context.getPackageIds());
		}
		// 单据内容
		DynamicObject[] tenderRows = BusinessDataServiceHelper.load(entityName,
				"isquote,istender,isnegotiate,supplierip", new QFilter[]{tenderQFilter});
		if (tenderRows == null || tenderRows.length == 0) {
			return;
		}
		boolean isTender = "tnd_tenderbill".equals(context.getBillObj().getDataEntityType().getName());
		boolean isFirstTurns = QuoteTurnsEnums.NEGOTIATE00.getValue().equals(context.getTurns());
		for (DynamicObject tenderRow : tenderRows) {
			// Each flag takes the audit direction: true on audit, false on unaudit. A tender bill
			// sets istender and isquote. A quote bill sets istender in the first round or
			// isnegotiate in later rounds, and always sets isquote.
			if (isTender) {
				// 是招标，则更新已投标状态
				tenderRow.set("istender", context.isAudit());
				tenderRow.set("isquote", context.isAudit());
			} else {
				// 是报价，若为第一轮，则更新参与状态
				if (isFirstTurns) {
					tenderRow.set("istender", context.isAudit());
				} else {
					// 下一轮谈判更新已参与谈判轮次
					tenderRow.set("isnegotiate", context.isAudit());
				}
				tenderRow.set("isquote", context.isAudit());
			}
			// The login IP is written on unaudit as well as on audit.
			tenderRow.set("supplierip", StringUtils.trim(RequestContext.get().getLoginIP()));
		}

		PdsCommonUtils.saveDynamicObjects(tenderRows);
	}

}
