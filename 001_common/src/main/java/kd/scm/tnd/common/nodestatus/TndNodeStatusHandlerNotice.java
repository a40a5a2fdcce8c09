/*
 * Reports supplier confirmation of letters sent for a tender project, such as award, candidate,
 * thank-you and invitation letters. getNodeStatusFilter builds a query only on a confirm node or
 * on the invitation-letter entity, limited to the letter types getSupletterstype picks for that
 * entity. getNodeStatusFields picks columns by entity, and getNodeStatusRows queries the node's
 * entity and drops repeated letters. getBizStatus and getNodeName then read the aliased columns of
 * each kept row, chiefly cfmstatus as bizstatus and supletterstype as biztype.
 */
package kd.scm.tnd.common.nodestatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;

public class TndNodeStatusHandlerNotice extends SrcNodeStatusHandler {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(TndNodeStatusHandlerNotice.class);
	@Override
	protected void getNodeStatusFilter(SrcNodeStatusContext context) {
		//当节点是邀请和确认时才查出信息
		String entityName = context.getNodeObj().getDynamicObject("biznode")
				.getString("bizobject.number");
		if(context.isConfirm()||entityName.equals("tnd_inviteletter")) {//确认节点或邀请函节点
			QFilter qFilter = new QFilter("project", "=", context.getProjectId());
			// With supplier type bd_supplier the row's supplier field is matched directly; with
			// any other type the supplier list is matched against supplier.supplier.
			if("bd_supplier".equals(context.getSupplierType()))
				qFilter.and("supplier", "in", context.getSupplierList());
			else
				qFilter.and("supplier.supplier", "in", context.getSupplierList());
			qFilter.and("supletterstype", "in", getSupletterstype(entityName));//指定类型
			// Entries whose entrystatus is not "C" are excluded.
			qFilter.and("entrystatus", "=", "C");
			context.setFilters(new QFilter[] { qFilter });
			StringBuilder msg = new StringBuilder();
			msg.append("getNodeStatusFilter filter:");
			msg.append(qFilter);
			log.info(msg.toString());
		}else {
			// A null filter makes getNodeStatusRows store null rows, so other nodes using this
			// handler show nothing.
			context.setFilters(null);
		}
		
	}

	@Override
	protected void getNodeStatusRows(SrcNodeStatusContext context) {
		if (context.getFilters() == null) {
			context.setRows(null);
		} else {
			String entityName = context.getNodeObj().getDynamicObject("biznode")
					.getString("bizobject.number");
			log.info("getNodeStatusRows entityName:"+entityName);
			DynamicObjectCollection rows = QueryServiceHelper.query(entityName, context.getSelectFields(),
					context.getFilters(), context.getOrderBy());
			log.info("getNodeStatusRows rowSize:"+rows.size());
			//只保留项目、供应商和类型各不相同的记录
			if(null==rows||rows.size()==0)
				return;
			// Because the query is ordered by senddate, the first row for each type, project and
			// supplier is kept and later ones are dropped. Two award letters to one supplier on
			// one project therefore keep only the one first in senddate order.
			Set<String> keySet = new HashSet<>();
			DynamicObjectCollection newRows = new DynamicObjectCollection();
			for(DynamicObject row:rows) {
				String key = row.getString("supletterstype")+"|"
								+ row.getString("project.id")+"|"
								+ row.getString("supplier.id");
				if(keySet.add(key))
					newRows.add(row);
			}
			context.setRows(newRows);
		}
	}

	@Override
	protected void getNodeStatusFields(SrcNodeStatusContext context) {
		String selectFields = null ;
		//邀请函的字段不同
		String entityName = context.getNodeObj().getDynamicObject("biznode")
				.getString("bizobject.number");
		// The invitation letter takes its end date from the project's stopbiddate and also selects
		// suppliertype and supplier; other letters use their own replydate as end date.
		if(entityName.equals("tnd_inviteletter")) {
			selectFields = "id,project.id,project.billno billno,project.bidname billname,project.bizstatus,senddate billdate, project.stopbiddate enddate,"
				+"cfmstatus bizstatus,'' remark,supletterstype biztype,suppliertype,supplier,supletterstype,supplier.id";
		}else {
			selectFields = "id,project.id,project.billno billno,project.bidname billname,project.bizstatus,senddate billdate, replydate enddate,"
				+"cfmstatus bizstatus,'' remark,supletterstype biztype,supletterstype,supplier.id";
		}
		
		context.setSelectFields(selectFields);
		log.info("TndNodeStatusHandlerNotice getNodeStatusFields selectfiles:"+selectFields);
		context.setOrderBy("senddate");
	}

	@Override
	protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
		// A closed or terminated project overrides every letter status.
		String pstatus = row.getString("project.bizstatus");//项目节点状态
		if (ProcessStatusEnums.CLOSED.getValue().equals(pstatus)
				|| ProcessStatusEnums.TERMINATED.getValue().equals(pstatus) )
			return ProcessStatusEnums.CLOSED.getValue();
		String status = row.getString("bizstatus");
		// "B" and "C" in cfmstatus map straight to PROCESSED and TERMINATED; any other value goes
		// on to the date check.
		if (status.equals("B"))
			return ProcessStatusEnums.PROCESSED.getValue();
		if (status.equals("C"))
			return ProcessStatusEnums.TERMINATED.getValue();
		// After the end date only invitation letters close and other letter types stay PROCESSING.
		// An award letter with replydate yesterday and cfmstatus "A" still yields PROCESSING.
		if (row.getDate("enddate") != null && row.getDate("enddate").before(TimeServiceHelper.now())) {
			if (row.getString("biztype").equals("4"))//邀请函节点用自己的判断
				return ProcessStatusEnums.CLOSED.getValue();
			else
				return ProcessStatusEnums.PROCESSING.getValue();
		}
		return ProcessStatusEnums.PROCESSING.getValue();
	}
	@Override
	protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
		String bizType = row.getString("biztype");

		// Each listed letter-type code gets its own confirmation label; an unlisted code falls
		// back to the biznode name.
		switch (bizType) {

		case "1":
			return ResManager.loadKDString("中标通知书确认", "TndNodeStatusHandlerNotice_0", "scm-tnd-common", new Object[0]);
		case "2":
			return ResManager.loadKDString("候选通知书确认", "TndNodeStatusHandlerNotice_1", "scm-tnd-common", new Object[0]);
		case "3":
			return ResManager.loadKDString("感谢信确认", "TndNodeStatusHandlerNotice_2", "scm-tnd-common", new Object[0]);
		case "4":
			return ResManager.loadKDString("邀请函确认", "TndNodeStatusHandlerNotice_3", "scm-tnd-common", new Object[0]);
		case "5":
			return ResManager.loadKDString("培养通知书确认", "TndNodeStatusHandlerNotice_4", "scm-tnd-common", new Object[0]);
		case "6":
			return ResManager.loadKDString("不推荐通知书确认", "TndNodeStatusHandlerNotice_5", "scm-tnd-common", new Object[0]);
		case "9":
			return ResManager.loadKDString("预中标通知书确认", "TndNodeStatusHandlerNotice_6", "scm-tnd-common", new Object[0]);
		}
		return context.getNodeObj().getString("biznode.name");
	}
	/**
	 * 根据节点，获取筛选状态
	 * @param bizObject
	 * @return
	 */
	private List<String> getSupletterstype(String bizObject){
		// Only tnd_inviteletter narrows to type "4". Every other entity, listed or not, gets the
		// six remaining types, as a new mutable list on each call.
		switch(bizObject) {
		case "tnd_winnotice": //中标通知书
		case "tnd_thankletter": //感谢信
		case "tnd_candidate": //候选人通知书
			return new ArrayList<>(Arrays.asList("1","2","3","5","6","9"));
		case "tnd_inviteletter": //邀请函
			return new ArrayList<>(Collections.singletonList("4"));
		default:
			return new ArrayList<>(Arrays.asList("1","2","3","5","6","9"));
		}
	}
}
