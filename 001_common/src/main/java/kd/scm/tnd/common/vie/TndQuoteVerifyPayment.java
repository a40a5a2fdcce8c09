/*
 * Stops a supplier from quoting until the project's payment requirements are met, using three
 * checks in order. First, the src_paymanage record is loaded by the project id. If its flow
 * contains the payment-management node and the record is not audited, verification fails at once.
 * Second, a fee way number that is absent or "C020701" ends the check as succeeded. Third, any
 * tnd_payment record for this project and supplier still in the NOPAY or NOCONFIRM state fails
 * verification.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * <p>验证是否缴费</p>
 *
 */
public class TndQuoteVerifyPayment implements ITndQuoteVerify {

	/**
	 * <p>验证流程；其中一个缴费是否完成</p>
	 * @param context
	 */
	@Override
	public void verifyData(PdsVieContext context) {
		
		long projectId = context.getProjectId();
		// The payment-management record is loaded using the project id itself as its primary key.
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "src_paymanage");

		boolean existsSpecificNode = PdsFlowConfigUtils.existsSpecificNode(billObj, PdsBizNodeEnums.PAYMANAGE.getValue());
		//1.判断是否需要验证缴费管理
		if (existsSpecificNode && !billObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
			context.setVerify(false);
			context.setMessage(ResManager.loadKDString("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理！",
					"TndQuoteVerifyPayment_0", "scm-tnd-common", new Object[0]));
			return;
		}
		//2.判断缴费管理对应的缴费业务流程是否为“不需缴费”
		String feeway = billObj.getString("feeway.number");
		if (null == feeway || "C020701".equals(feeway)) {
			// Success is set explicitly and the payment query below is skipped entirely.
			context.setSucced(true);
			return;
		}
		//3.验证缴费单缴费状态只要有一个待缴费和待确认，则提示
		QFilter qfilters = new QFilter("project", "=", projectId);
		qfilters.and("supplier", "=", context.getSupplierId());
		qfilters.and(new QFilter("paystatus", "=", PayStatusEnums.NOPAY.getValue()).or("paystatus",
				"=", PayStatusEnums.NOCONFIRM.getValue()));
		boolean exists = QueryServiceHelper.exists("tnd_payment", qfilters.toArray());
		if (exists) {
			context.setVerify(false);
			context.setMessage(
					ResManager.loadKDString("当前项目未完成缴费，请完成缴费后再参与竞价。", "TndQuoteVerifyPayment_4", "scm-tnd-common", new Object[0]));
		}
		
	}


}
