/*
 * Checks whether each selected quote line moves the wrong way against the supplier's previous
 * round. Empty, null or "3" as the bill's tendency means no control. A tendency of "1" reports
 * that the quote may not be above the previous one, and any other value that it may not be below.
 * The prices compared are the quoted ones: price/lastprice when taxtype is "2", and
 * taxprice/lasttaxprice otherwise. Each pair goes, with the line currency's price precision, to
 * PdsVieHelper.verifyTendency. That helper appends the details to the shared builder, and any
 * content fails verification.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * <p>报价验证-变动趋势</p>
 * 
 */
public class TndQuoteVerifyTendency implements ITndQuoteVerify {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext context) {
		
		String tendency = context.getVieBillObj().getString("tendency");
		if(null == tendency || "".equals(tendency) || "3".equals(tendency)) {//不控制
			return;
		}
		
		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		if(purlistObjs == null || purlistObjs.size()==0) {
			return;
		}
		String taxtype = context.getVieBillObj().getString("taxtype");//1-含税；2-未税
		
		BigDecimal price;
		BigDecimal hisPrice;
		int priceprecision = 0;
		
		StringBuilder sb = new StringBuilder();
		for (DynamicObject purlistObj : purlistObjs) {
			
			if(!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				continue;
			}
			
			priceprecision = purlistObj.getInt("currency.priceprecision");
			price = BigDecimal.ZERO;
			hisPrice = BigDecimal.ZERO;
			
			// Unlike the optimal-price check, this uses the quoted fields and not the loc-prefixed
			// local-currency ones.
			if("2".equals(taxtype)) {
				price = purlistObj.getBigDecimal("price");
				hisPrice = purlistObj.getBigDecimal("lastprice");
			}else {
				price = purlistObj.getBigDecimal("taxprice");
				hisPrice = purlistObj.getBigDecimal("lasttaxprice");
			}
			
			// A line whose last price is zero is skipped and not compared.
			if(hisPrice.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			// The builder returned by the helper is assigned back, so later lines append to it.
			sb = PdsVieHelper.verifyTendency(sb,taxtype,tendency,purlistObj,hisPrice,price,priceprecision);
		}
		
		if(sb.length() > 0) {
			context.setVerify(Boolean.FALSE);
			// Only the message wrapper depends on tendency; "1" gives the "not higher" wording.
			if("1".equals(tendency)) {
				context.setMessage(String.format(ResManager.loadKDString("本轮报价不能高于前一轮报价：%1$s", "TndQuoteVerifyTendency_0", "scm-tnd-common", new Object[0]),sb.toString()));
			}else {
				context.setMessage(String.format(ResManager.loadKDString("本轮报价不能低于前一轮报价：%1$s", "TndQuoteVerifyTendency_1", "scm-tnd-common", new Object[0]),sb.toString()));
			}
		}
	}

	
}
