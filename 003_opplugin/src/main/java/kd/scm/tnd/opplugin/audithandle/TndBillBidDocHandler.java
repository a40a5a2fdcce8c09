/*
 * For tender bills only, updates the document rows of the bill's src_biddoc_tnd component during
 * audit and unaudit. Each row is stamped with the context's project, supplier type and supplier,
 * and its entry status is moved forward or back. All rows are then saved together.
 */
package kd.scm.tnd.opplugin.audithandle;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 设置招投标组件领标处理
 */
public class TndBillBidDocHandler implements ITndBillAuditHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		// 仅招标单据
		if (context.getEntityName().equals("tnd_tenderbill")) {
			handleBidDoc(context);
		}
	}

	/**
	 * 设置领标
	 *
	 * @param context
	 */
	protected void handleBidDoc(TndBillAuditContext context) {
		QFilter qfilter = TemplateUtil.getComponentQfilter(String.valueOf(context.getBillId()),
				context.getEntityName(), "src_biddoc_tnd");
		// Only the component's id is needed, because its document rows are found through their
		// billid.
		DynamicObject compObj = BusinessDataServiceHelper.loadSingle("src_biddoc_tnd", "id",
				qfilter.toArray());
		if (compObj == null) {
			return;
		}

		long compId = PdsCommonUtils.object2Long(compObj.getPkValue());
		QFilter docFilter = new QFilter("billid", "=", compId);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_biddoctplf7",
				"suppliertype,supplier,project,package,entrystatus", docFilter.toArray());
		if (rows == null || rows.length == 0) {
			return;
		}
		for (DynamicObject row : rows) {
			// The project and supplier fields are overwritten on unaudit as well as on audit.
			row.set("project", context.getProjectId());
			row.set("suppliertype", context.getSuppliertype());
			row.set("supplier", context.getSupplierId());
			String entryStatus = row.getString("entrystatus");
			// Rows already marked INVALID keep their status. On audit, open type "9" moves a row
			// to OPENED and any other open type moves it to QUOTED; unaudit returns it to TOQUOTE.
			if(!Objects.equals(entryStatus, ProjectStatusEnums.INVALID.getValue())) {
				if (context.isAudit()) {
					if (context.getOpenType().equals("9")) {
						row.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
					} else {
						row.set("entrystatus", ProjectStatusEnums.QUOTED.getValue());
					}
				} else {
					row.set("entrystatus", ProjectStatusEnums.TOQUOTE.getValue());
				}
			}
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}

}
