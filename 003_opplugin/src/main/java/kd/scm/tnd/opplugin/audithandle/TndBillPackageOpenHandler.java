/*
 * For open type "9" only, keeps the project's bid-open record and its package open flags in step
 * as bills are audited and unaudited. setProjectOpenStatus adjusts the record's bid count and open
 * status, and stores in the context whether packages must be opened (1) or reset (2). process then
 * applies that choice to src_bidopenpackage rows. When the sourcing flow's isopenbysupplier
 * parameter is set, it applies it to src_supplieropen rows as well.
 */
package kd.scm.tnd.opplugin.audithandle;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 投标/报价单审核时，项目状态及包件开标状态处理
 *
 */
public class TndBillPackageOpenHandler implements ITndBillAuditHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		// 仅开标方式为9时处理
		if (!context.getOpenType().equals("9")) {
			return;
		}

		// Quote bills count only in the first negotiation round; later rounds leave the open
		// status alone.
		if (context.getEntityName().equals("tnd_quotebill")
				&& !context.getTurns().equals(QuoteTurnsEnums.NEGOTIATE00.getValue())) {
			return;
		}

		// 设置项目状态
		setProjectOpenStatus(context);

		// 设置包件开标状态
		if (context.getPackageOpenType() > 0) {
			// 设置包件开标状态
			setPackageOpenStatus(context, "src_bidopenpackage");
			// 是否供应商自行开标
			long sourceFlowId = SrmCommonUtil
					.getPkValue(context.getBillObj().getDynamicObject("project").getDynamicObject("srctype"));
			boolean isOpenBySupplier = ExtParameterUtils
					.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
							sourceFlowId, "isopenbysupplier", false));
			if (isOpenBySupplier) {
				setPackageOpenStatus(context, "src_supplieropen");
			}
		}
	}

	/**
	 * 设置项目状态
	 *
	 * @param context
	 */
	protected void setProjectOpenStatus(TndBillAuditContext context) {
		// The bid-open record is loaded by the project id. If no such record exists, nothing
		// changes and no package open type is set.
		DynamicObject openBillObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getProjectId()),
				"src_bidopen_open");
		if (null == openBillObj) {
			return;
		}
		int bidCount = TndBillAuditUtils.calcBidCount(context, openBillObj);
		String openStatus = openBillObj.getString("openstatus");
		// Example: bidcount is 0 and the status is not OPEN. An audit makes the count 1, so the
		// status becomes OPEN and the type becomes 1. Unauditing that bill returns the count to 0,
		// the status to NOOPEN and sets the type to 2. The count is saved even when the status
		// stays the same.
		if (bidCount > 0 && !openStatus.equals(BidOpenStatusEnums.OPEN.getValue())) {
			openBillObj.set("openstatus", BidOpenStatusEnums.OPEN.getValue());
			context.setPackageOpenType(1);
		} else if (bidCount == 0 && !openStatus.equals(BidOpenStatusEnums.NOOPEN.getValue())) {
			openBillObj.set("openstatus", BidOpenStatusEnums.NOOPEN.getValue());
			context.setPackageOpenType(2);
		}
		openBillObj.set("bidcount", bidCount);
		// 保存数据
		PdsCommonUtils.saveDynamicObjects(openBillObj);
	}

	/**
	 * 设置包件开标状态
	 *
	 * @param context
	 * @param entityName
	 */
	protected void setPackageOpenStatus(TndBillAuditContext context, String entityName) {
		String selectFields = "istecopen,tecopendate,tecopenuser,isbizopen,bizopendate,bizopenuser,isaptopen,aptopendate,aptopenuser";
		QFilter qfilter = new QFilter("billid", "=", context.getProjectId());
		DynamicObject[] packageObjs = BusinessDataServiceHelper.load(entityName, selectFields, qfilter.toArray());
		for (DynamicObject packageObj : packageObjs) {
			// Type 1 sets the tec, biz and apt open flags to "1" with the current time and user.
			// Any other value sets them to "0" and clears their dates and users.
			if (context.getPackageOpenType() == 1) {
				packageObj.set("istecopen", "1");
				packageObj.set("tecopendate", TimeServiceHelper.now());
				packageObj.set("tecopenuser", RequestContext.get().getCurrUserId());

				packageObj.set("isbizopen", "1");
				packageObj.set("bizopendate", TimeServiceHelper.now());
				packageObj.set("bizopenuser", RequestContext.get().getCurrUserId());

				packageObj.set("isaptopen", "1");
				packageObj.set("aptopendate", TimeServiceHelper.now());
				packageObj.set("aptopenuser", RequestContext.get().getCurrUserId());
			} else {
				packageObj.set("istecopen", "0");
				packageObj.set("tecopendate", null);
				packageObj.set("tecopenuser", null);

				packageObj.set("isbizopen", "0");
				packageObj.set("bizopendate", null);
				packageObj.set("bizopenuser", null);

				packageObj.set("isaptopen", "0");
				packageObj.set("aptopendate", null);
				packageObj.set("aptopenuser", null);
			}
		}

		PdsCommonUtils.saveDynamicObjects(packageObjs);
	}

}
