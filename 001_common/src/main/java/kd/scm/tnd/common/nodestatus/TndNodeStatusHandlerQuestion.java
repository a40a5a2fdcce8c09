/*
 * Reports clarification questions a supplier raised on a tender project, one row per question,
 * ordered by creation time. The filter is built only on a confirm node. The select aliases expose
 * billstatus, content and questype as bizstatus, remark and biztype, and add publishtype and
 * replycontent, which only getBizStatus uses.
 */
package kd.scm.tnd.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;

public class TndNodeStatusHandlerQuestion extends SrcNodeStatusHandler{

	private static final long serialVersionUID = 1L;

	@Override
	protected void getNodeStatusFilter(SrcNodeStatusContext context) {
		if(context.isConfirm()) {
			QFilter qFilter = new QFilter("project","=", context.getProjectId());
			// bd_supplier matches supplier directly; other supplier types match supplier.supplier.
			if("bd_supplier".equals(context.getSupplierType()))
				qFilter.and("supplier", "in", context.getSupplierList());
			else
				qFilter.and("supplier.supplier", "in", context.getSupplierList());
			context.setFilters(new QFilter[] {qFilter});
		}else
			context.setFilters(null);
	}

	@Override
	protected void getNodeStatusFields(SrcNodeStatusContext context) {
		String selectFields = "id,project.billno billno,project.bidname billname,createtime billdate, project.stopbiddate enddate,"
				+"billstatus bizstatus,content remark,"
				+ "publishtype,replycontent,questype biztype";
		context.setSelectFields(selectFields);
		context.setOrderBy("createtime");
	}

	@Override
	protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
		// 显示为: 节点名(技术/商务/其他)
		String bizType = row.getString("biztype");
		String nodeName = context.getNodeObj().getString("biznode.name");
		// A null or blank questype keeps the plain node name. "1" and "2" get the technical and
		// business suffixes, and any other value gets the other suffix, each placed after the node
		// name through %1$s.
		if (bizType == null || bizType.trim().equals(""))
			return nodeName;
		if(bizType.equals("1"))
			return String.format(ResManager.loadKDString("%1$s(技术)","TndNodeStatusHandlerQuestion_3","scm-tnd-common"),nodeName);
		else if(bizType.equals("2"))
			return String.format(ResManager.loadKDString("%1$s(商务)","TndNodeStatusHandlerQuestion_4","scm-tnd-common"),nodeName);
		else
			return String.format(ResManager.loadKDString("%1$s(其他)","TndNodeStatusHandlerQuestion_5","scm-tnd-common"),nodeName);
	}
	
	@Override
	protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
		String publishtype = row.getString("publishtype");
		String replycontent = row.getString("replycontent");
		if(publishtype.equals("1")||publishtype.equals("4")) {//此类发布方式下回复有内容才认为完成
			if(replycontent!=null&&replycontent.length()>0)
				return ProcessStatusEnums.PROCESSED.getValue();
			else {
				// With no reply yet, a passed stopbiddate gives CLOSED, while a null or future one
				// gives PROCESSING.
				if(row.getDate("enddate")!=null&&row.getDate("enddate").before(TimeServiceHelper.now())) {
					return ProcessStatusEnums.CLOSED.getValue();
				}else
					return ProcessStatusEnums.PROCESSING.getValue();
			}
		}
		else
			return ProcessStatusEnums.PROCESSED.getValue();
	}
}
