/*
 * Reports supplier quotation bills on a tender project, covering both ordinary quotes and
 * e-bidding rounds marked by iscompete. The filter is built only on a confirm node. getBizStatus
 * passes most bill statuses through as process statuses, and getNodeName labels rows by quote
 * round and, when competing, also by bidding round.
 */
package kd.scm.tnd.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;

public class TndNodeStatusHandlerQuote extends SrcNodeStatusHandler {

	private static final long serialVersionUID = 1L;

	@Override
	protected void getNodeStatusFilter(SrcNodeStatusContext context) {
		if (context.isConfirm()) {
			QFilter qFilter = new QFilter("project", "=", context.getProjectId());
			// bd_supplier matches supplier directly; other supplier types match supplier.supplier.
			if("bd_supplier".equals(context.getSupplierType()))
				qFilter.and("supplier", "in", context.getSupplierList());
			else
				qFilter.and("supplier.supplier", "in", context.getSupplierList());
			context.setFilters(new QFilter[] { qFilter });
		}else
			context.setFilters(null);
	}

	@Override
	protected void getNodeStatusFields(SrcNodeStatusContext context) {
		// The quote's own deadline, not the project's stopbiddate, becomes enddate.
		String selectFields = "id,billno,project.bidname billname,billdate, deadline enddate,"
				+"billstatus bizstatus,'' remark,'' biztype,iscompete,turns,vieturns";
		context.setSelectFields(selectFields);
		context.setOrderBy("billdate");
	}
	
	@Override
	protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
		String status = row.getString("bizstatus");
		// Statuses "C" and "D" are returned unchanged before any date check.
		if( status.equals("C")||status.equals("D"))
			return status;
		// 非竞价且已过截止时间时显示为已截止
		if(!row.getBoolean("iscompete")&& row.getDate("enddate") != null
				&& row.getDate("enddate").before(TimeServiceHelper.now()))
			return ProcessStatusEnums.CLOSED.getValue();
		// "A" becomes "B" and every other value passes through unchanged. Only non-competing
		// quotes close, so a competing quote in status "A" past its deadline still yields "B".
		return (status.equals("A")?"B":status);
	}

	@Override
	protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
		// 竞价时显示为: 电子竞价(报价轮次_竞价轮次)
		if (row.getBoolean("iscompete")) {
			StringBuilder sb = new StringBuilder();
			sb.append(ResManager.loadKDString("电子竞价","TndNodeStatusHandlerQuote_0","scm-tnd-common"));
			sb.append('(').append(QuoteTurnsEnums.getTurnsName(row.getString("turns")));
			sb.append('_').append(VieTurnsEnums.getTurnsName(row.getString("vieturns"))).append(')');
			return sb.toString();
		}
		else {
			return QuoteTurnsEnums.getTurnsName(row.getString("turns"));
		}
	}
}
