/*
 * Drives the bid-opening encryption node for a supplier by querying the supplier's bid rows for
 * the project that still lack encryption or decryption. It keeps a single row and names and rates
 * it by its isencrypt and isdecrypt flags. The filter and field hooks fill the
 * SrcNodeStatusContext, and getNodeStatusRows reads those filters, select fields and order back
 * from it. The name and status hooks then read the flags of the row it stores.
 */
package kd.scm.tnd.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.util.SupplierUtil;

public class TndNodeStatusHandlerEncrypt extends SrcNodeStatusHandler {

	private static final long serialVersionUID = 1L;

	@Override
	protected void getNodeStatusFilter(SrcNodeStatusContext context) {
		QFilter qFilters = new QFilter("project", "=", context.getProjectId());
		// The four openstatus values are ORed into one filter, which is then ANDed onto the
		// project filter.
		QFilter openFilter = new QFilter("project.openstatus", "=", BidOpenStatusEnums.NOOPEN.getValue());
		openFilter.or("project.openstatus", "=", BidOpenStatusEnums.TECOPEN.getValue());
		openFilter.or("project.openstatus", "=", BidOpenStatusEnums.BIZOPEN.getValue());
		openFilter.or("project.openstatus", "=", BidOpenStatusEnums.OPEN.getValue());
		qFilters.and(openFilter);//不显示开标后的数据
		
		// A row stays only while at least one of the two steps is still undone.
		QFilter statusFilter = new QFilter("isencrypt", "=","0").or("isdecrypt","=","0");
		qFilters.and(statusFilter);
		qFilters.and("supplier", "in", context.getSupplierList());
		
		// A row with no supplier user set matches any user; otherwise one of its users must be
		// among the supplier users of the current user.
		QFilter userFilter = new QFilter("supplieruser.fbasedataid", "is null", 0L);
		userFilter.or("supplieruser.fbasedataid", "in", SupplierUtil.getSupplierUserIdsByCurrUserId());
		qFilters.and(userFilter);//多子账号
		
		context.setFilters(new QFilter[] { qFilters });
	}

	@Override
	protected void getNodeStatusFields(SrcNodeStatusContext context) {
		String selectFields = "id,project.billno billno,project.bidname billname,project.billdate billdate, project.stopbiddate enddate,'A' bizstatus,'' remark,'' biztype,"
				+ "opentype,isencrypt,isdecrypt";
		context.setSelectFields(selectFields);
		// Ordering by opentype first decides which row getNodeStatusRows keeps, since it takes
		// only the first row of this order.
		context.setOrderBy("opentype,isencrypt,isdecrypt");
	}
	
	/**
	 * 启用开标类型的排序后，会出现多条数据，因此强制只显示一条数据
	 */
	@Override
	protected void getNodeStatusRows(SrcNodeStatusContext context) {
	
		// Needs the filters, select fields and order already stored in the context; a null filter
		// array gives null rows, and the queried entity is the bizobject number of the node's
		// biznode.
		if (context.getFilters() == null) {
			context.setRows(null);
		} else {
			String entityName = context.getNodeObj().getDynamicObject("biznode")
					.getString("bizobject.number");
			DynamicObjectCollection rows = QueryServiceHelper.query(entityName, context.getSelectFields(),
					context.getFilters(), context.getOrderBy());
			DynamicObjectCollection firstRow = new DynamicObjectCollection();
			// An empty query stores an empty collection rather than null, so the node gets no row.
			if(rows.size()>0)
				firstRow.add(rows.get(0));
			context.setRows(firstRow);
		}
	}

	@Override
	protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
		boolean isencrypt = row.getBoolean("isencrypt");
		boolean isdecrypt = row.getBoolean("isdecrypt");
		String nodeName = context.getNodeObj().getString("biznode.name");
		// Encryption is checked first, so a row with both flags false is named for encryption, not
		// decryption.
		if(!isencrypt) {
			return ResManager.loadKDString("开标加密", "TndNodeStatusHandlerEncrypt_0", "scm-tnd-common");
		}else if(!isdecrypt) {
			return ResManager.loadKDString("开标解密", "TndNodeStatusHandlerEncrypt_1", "scm-tnd-common");
		}else {
			return nodeName;
		}
	}

	@Override
	protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
		boolean isencrypt = row.getBoolean("isencrypt");
		boolean isdecrypt = row.getBoolean("isdecrypt");
		// Only both flags true gives PROCESSED; either flag still false keeps the node PROCESSING.
		if(isencrypt&&isdecrypt) {
			return ProcessStatusEnums.PROCESSED.getValue();
		}else {
			return ProcessStatusEnums.PROCESSING.getValue();
		}
	}
}
