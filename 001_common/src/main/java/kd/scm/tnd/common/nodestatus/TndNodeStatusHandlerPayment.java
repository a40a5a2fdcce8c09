/*
 * Reports a supplier's fee payment on a tender project, one row per payment bill, with the fee
 * item's name added to the node name. The filter is built only on a confirm node. The select
 * aliases expose paystatus as bizstatus and packfeeitem.name as biztype for getBizStatus and
 * getNodeName.
 */
package kd.scm.tnd.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;

public class TndNodeStatusHandlerPayment extends SrcNodeStatusHandler {
	private static final long serialVersionUID = 1L;

	@Override
	protected void getNodeStatusFilter(SrcNodeStatusContext context) {
		if (context.isConfirm()) {
			QFilter qFilter = new QFilter("project", "=", context.getProjectId());
			// bd_supplier matches the supplier field directly; any other supplier type matches
			// supplier.supplier.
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
		String selectFields = "id,project.billno billno,project.bidname billname,project.billdate billdate, project.stopbiddate enddate,"
				+"paystatus bizstatus,remark,packfeeitem.name biztype";
		context.setSelectFields(selectFields);
		context.setOrderBy("project.billdate");
	}

	@Override
	protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
		// 显示为: 节点名(费用项名称)
		String bizType = row.getString("biztype");
		String nodeName = context.getNodeObj().getString("biznode.name");
		// A null or blank fee item leaves the plain node name; otherwise node N with fee item F is
		// shown as "N(F)".
		if (bizType == null ||bizType.trim().length()== 0)
			return nodeName;
		else
			return nodeName + "(" + bizType + ")";
	}
	
	@Override
	protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
		String status = row.getString("bizstatus");
		// Any of these six pay statuses counts as processed. Any other status becomes CLOSED once
		// the project's stopbiddate has passed, and stays PROCESSING otherwise, including when
		// stopbiddate is null.
		if( PayStatusEnums.NOCONFIRM.getValue().equals(status)
				|| PayStatusEnums.CONFIRMED.getValue().equals(status)
				|| PayStatusEnums.RETURNED.getValue().equals(status)
				|| PayStatusEnums.TRANSFERED.getValue().equals(status)
				|| PayStatusEnums.EXEMPT.getValue().equals(status)
		 		|| PayStatusEnums.CARRYOVER.getValue().equals(status) )
			return ProcessStatusEnums.PROCESSED.getValue();
		if (row.getDate("enddate") != null && row.getDate("enddate").before(TimeServiceHelper.now()))
			return ProcessStatusEnums.CLOSED.getValue();
		return ProcessStatusEnums.PROCESSING.getValue();
	}
}
