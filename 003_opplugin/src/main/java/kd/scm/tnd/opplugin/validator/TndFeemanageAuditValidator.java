/*
 * Fails an operation when three things hold: the project's sourcing flow auto-publishes, the flow
 * has a payment-management node, and the project's payment-management bill is not audited. The
 * flow id comes from the project's srctype, and the isautopublish extension parameter decides
 * whether the payment bill is loaded and tested at all.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 *  文档描述：缴费管理状态校验（项目）
 *  （1）当寻源流程开启自动发布且存在缴费管理节点时才需对缴费单据状态进行判断
 *  （2）查询当前项目缴费管理单据
 *  （3）判断缴费管理单据是否已审核
 */
public class TndFeemanageAuditValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {

		long sourceFlowId = SrmCommonUtil.getPkValue(context.getBillObj().getDynamicObject("project").getDynamicObject("srctype"));

		boolean isAutoPublish = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
				"pds_flowconfig", sourceFlowId, "isautopublish", false));

		if (isAutoPublish) {
			long projectId = context.getBillObj().getLong("project.id");
			// The src_paymanage bill is looked up with the project's id as its primary key.
			DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "src_paymanage");
			// The node check runs first; only when the node exists is billstatus compared with the
			// audited value.
			if (PdsFlowConfigUtils.existsSpecificNode(billObj, PdsBizNodeEnums.PAYMANAGE.getValue())
					&& !billObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
				context.setSucced(false);
				context.setMessage(ResManager.loadKDString("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理！",
						"TndFeemanageAuditValidator_0", "scm-tnd-opplugin", new Object[0]));
			}
		}
	}
}
