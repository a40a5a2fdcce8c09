/*
 * Checks, for bills other than tnd_apply, that the supplier may proceed on payment grounds. It
 * reloads the bill and loads the project's payment-management bill with the project id as key. It
 * fails if the flow has that node and the bill is not audited. Otherwise, when the project's fee
 * way is set and differs from C020701, it fails if tnd_payment holds any unpaid or unconfirmed row
 * for this project and supplier.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 文档描述：缴费管理状态校验（项目）
 * （1）当项目业务流程存在缴费管理节点时，判断当前项目缴费管理单据是否已审核
 * （2）查询当前供应商是否有支付状态为未缴纳或未确认的缴费数据，若有数据则提示未完成缴费
*/
public class TndPayStatusValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {
		// 默认校验通过
		context.setSucced(true);

		// 报名单不做该校验
		if (context.getBillObj().getDataEntityType().getName().equals("tnd_apply")) {
			return;
		}
		// The bill is reloaded from the database so project and supplier come from saved data.
		DynamicObject obj = BusinessDataServiceHelper.loadSingle(context.getBillObj().getPkValue(),
				context.getBillObj().getDataEntityType().getName());
		DynamicObject projectObj = obj.getDynamicObject("project");

		// 校验缴费管理单据
		long projectId = SrmCommonUtil.getPkValue(projectObj);
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "src_paymanage");
		if (PdsFlowConfigUtils.existsSpecificNode(billObj, PdsBizNodeEnums.PAYMANAGE.getValue())
				&& !billObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
			context.setSucced(false);
			context.setMessage(ResManager.loadKDString("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理！",
					"TndPayStatusValidator_3", "scm-tnd-opplugin", new Object[0]));
			// Returning here keeps the payment query from overwriting this message.
			return;
		}

		// 收费方式为C020701时不校验缴费数据，直接放行
		String feeway = projectObj.getString("feeway.number");
		// A project with no fee way also passes, through the else branch.
		if(null != feeway && !"C020701".equals(feeway)){
			long supplierId = SrmCommonUtil.getPkValue(obj.getDynamicObject("supplier"));
			QFilter qfilters = new QFilter("project", "=", projectId);
			qfilters.and("supplier", "=", supplierId);
			// The two pay statuses are grouped in one nested filter, so project and supplier apply
			// to both. For example, a NOCONFIRM row for this project but another supplier does not
			// match.
			qfilters.and(new QFilter("paystatus", "=", PayStatusEnums.NOPAY.getValue())
					.or("paystatus", "=", PayStatusEnums.NOCONFIRM.getValue()));
			// 标书操作时只校验指定的缴费项目
			if("biddoc".equals(context.getOperation())){
				qfilters.and("packfeeitem", "=", Long.parseLong("775219867547625472"));
			}
			if(QueryServiceHelper.exists("tnd_payment", qfilters.toArray())){
				context.setSucced(false);
				if("biddoc".equals(context.getOperation())){
					context.setMessage(ResManager.loadKDString("当前项目需要缴纳标书费后才能查看和下载标书。",
							"TndPayStatusValidator_6", "scm-tnd-opplugin", new Object[0]));
				}else{
					context.setMessage(ResManager.loadKDString("当前项目未完成缴费，请先缴费后再操作。","TndPayStatusValidator_7", "scm-tnd-opplugin", new Object[0]));
				}

			}
		}else{
			context.setSucced(true);
		}
	}

}
