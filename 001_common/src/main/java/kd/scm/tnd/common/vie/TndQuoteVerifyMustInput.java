/*
 * Checks each quote line in the form's entry grid for required values and collects one message per
 * problem, prefixed with the line's material name. Lines that are discarded, or whose srcentryid
 * is not among the context's selected source entries, are ignored. Two switches choose the amount
 * to check. A decisiontype of "2" checks a total amount and any other value a unit price; a
 * taxtype of "2" picks the untaxed field and any other value the tax-inclusive one. Tax item and
 * currency must also be set on every kept line.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * <p>报价验证：报价金额、币别、税率必填</p>
 * 
 */
public class TndQuoteVerifyMustInput implements ITndQuoteVerify {

	@Override
	public void verifyData(PdsVieContext context) {
		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		// A missing or empty grid returns without touching the context, so this check records no
		// failure.
		if(purlistObjs == null || purlistObjs.size()==0) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		String taxType = context.getView().getModel().getDataEntity().getString("taxtype");
		String decisionType = context.getVieBillObj().getString("decisiontype");
		for (DynamicObject purlistObj : purlistObjs) {
			if (purlistObj.getBoolean("isdiscarded")) {
				continue;
			}
			
			if(!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				continue;
			}
			
			// Exactly one of the four amount checks runs per line, picked by decisiontype first
			// and taxtype second.
			if (Objects.equals(decisionType, "2")) {
				if("2".equals(taxType)){
					// The comparison is <= 0, so zero is rejected as well as negatives: 0.00 fails
					// just as -5 does.
					if(purlistObj.getBigDecimal("amount").compareTo(BigDecimal.ZERO) <= 0) {
						sb.append(purlistObj.getString("materialnane")).append(ResManager.loadKDString("未税金额必须大于0。", "TndQuoteVerifyMustInput_4", "scm-tnd-common", new Object[0]));
					}
				}else{
					if(purlistObj.getBigDecimal("taxamount").compareTo(BigDecimal.ZERO) <= 0) {
						sb.append(purlistObj.getString("materialnane")).append(ResManager.loadKDString("含税金额必须大于0;", "TndQuoteVerifyMustInput_5", "scm-tnd-common", new Object[0]));
					}
				}
			}else{
				if("2".equals(taxType)){
					if(purlistObj.getBigDecimal("price").compareTo(BigDecimal.ZERO) <= 0) {
						sb.append(purlistObj.getString("materialnane")).append(ResManager.loadKDString("未税单价必须大于0。", "TndQuoteVerifyMustInput_0", "scm-tnd-common", new Object[0]));
					}
				}else{
					if(purlistObj.getBigDecimal("taxprice").compareTo(BigDecimal.ZERO) <= 0) {
						sb.append(purlistObj.getString("materialnane")).append(ResManager.loadKDString("含税单价必须大于0;", "TndQuoteVerifyMustInput_1", "scm-tnd-common", new Object[0]));
					}
				}
			}
			
			// A primary key of 0 from getPkValue is treated as not selected. This check and the
			// currency check run for every kept line, whatever decisiontype or taxtype are.
			if(0 == SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("taxitem"))) {
				sb.append(purlistObj.getString("materialnane")).append(ResManager.loadKDString(" 税率不能为空;", "TndQuoteVerifyMustInput_2", "scm-tnd-common", new Object[0]));
			}
			
			if(0 == SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency"))) {
				sb.append(purlistObj.getString("materialnane")).append(ResManager.loadKDString(" 报价币别不能为空;", "TndQuoteVerifyMustInput_3", "scm-tnd-common", new Object[0]));
			}
		}
		
		// Messages from all lines are joined into one, so the user sees every problem at once. The
		// context is changed only when at least one line failed.
		if(sb.length() > 0) {
			context.setVerify(Boolean.FALSE);
			context.setMessage(sb.toString());
		}
	}

}
