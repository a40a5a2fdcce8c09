/*
 * Reports a supplier's status on the application node of a tender project by selecting the project
 * bill itself and turning the supplier's enrollment and invitation state into a process status.
 * getNodeStatusFilter and getNodeStatusFields fill the shared SrcNodeStatusContext, and
 * getBizStatus then reads the aliased columns of each row.
 */
package kd.scm.tnd.common.nodestatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.tnd.common.util.TndApplyUtils;

public class TndNodeStatusHandlerApply extends SrcNodeStatusHandler {

	private static final long serialVersionUID = 1L;

	@Override
	protected void getNodeStatusFilter(SrcNodeStatusContext context) {
		QFilter qFilter = new QFilter("id", "=", context.getProjectId());
		// Only project bills whose tendertype is "2" match, so a project with another tendertype
		// gives no row.
		qFilter.and("tendertype", "=", "2");
		context.setFilters(new QFilter[] { qFilter });
	}

	@Override
	protected void getNodeStatusFields(SrcNodeStatusContext context) {
		// Aliases map the project's own columns onto the common names billname, enddate and
		// bizstatus that getBizStatus reads; remark and biztype are empty constants.
		String selectFields = "id,billno,bidname billname,billdate, replydate, "
				+ "stopbiddate enddate, billstatus bizstatus,'' remark,'' biztype";
		context.setSelectFields(selectFields);
		context.setOrderBy("billdate");
	}

	@Override
	protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
		List<Long> supplierIds = context.getSupplierList();
		List<Long> projectIds = new ArrayList<>();
		projectIds.add(row.getLong("id"));
		//已报名
		Set<Long> enrollIds = TndApplyUtils.getEnrollIds(supplierIds, projectIds);
		//已邀请
		Set<Long> inviteIds = TndApplyUtils.getInviteIds(supplierIds, projectIds);
		// Enrolled, invited and uninvited all count as processed. Otherwise a stopbiddate already
		// in the past gives CLOSED: with stopbiddate yesterday and none of those statuses, the
		// result is CLOSED. A null stopbiddate falls through to PROCESSING.
		String bizStatus = TndApplyUtils.getEnrollStatus(row, enrollIds, inviteIds,
				row.getDate("replydate"), row.getDate("enddate"));
		if (EnrollStatusEnums.ENROLLED.getValue().equals(bizStatus)
				|| EnrollStatusEnums.INVITED.getValue().equals(bizStatus)
				|| EnrollStatusEnums.UNINVITED.getValue().equals(bizStatus)) {
			return ProcessStatusEnums.PROCESSED.getValue();
		}
		if (row.getDate("enddate") != null
				&& row.getDate("enddate").before(TimeServiceHelper.now())) {
			return ProcessStatusEnums.CLOSED.getValue();
		}
		return ProcessStatusEnums.PROCESSING.getValue();
	}

}
