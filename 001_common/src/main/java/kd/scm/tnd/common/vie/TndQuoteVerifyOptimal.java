/*
 * Checks whether a round of quotes moves the wrong way against the best quote recorded on each
 * line, using local-currency prices. The bill's tendency sets the direction. Empty, null or "3"
 * means no control, and "1" gives a failure message saying the quote may not be above the best
 * one. Any other value gives a message saying it may not be below. For each selected line the code
 * picks locprice/optimalprice when taxtype is "2", and loctaxprice/optimaltaxprice otherwise. It
 * passes that pair, with the currency's price precision, to PdsVieHelper.verifyTendency, which
 * appends the details to the shared builder.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * <p>报价验证-最优情况</p>
 * 
 */
public class TndQuoteVerifyOptimal implements ITndQuoteVerify {
	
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
		
		BigDecimal price = BigDecimal.ZERO;
		BigDecimal optimalPrice = BigDecimal.ZERO;
		int priceprecision ;
		
		StringBuilder sb = new StringBuilder();
		for (DynamicObject purlistObj : purlistObjs) {
			
			if(!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				continue;
			}
			
			// The precision is read per line because each line carries its own currency.
			priceprecision = purlistObj.getInt("currency.priceprecision");
			
			if("2".equals(taxtype)) {
				price = purlistObj.getBigDecimal("locprice");
				optimalPrice = purlistObj.getBigDecimal("optimalprice");
			}else {
				price = purlistObj.getBigDecimal("loctaxprice");
				optimalPrice = purlistObj.getBigDecimal("optimaltaxprice");
			}
			
			// A line whose optimal price is zero is skipped and not compared.
			if(optimalPrice.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			
			// The helper returns the builder; the result is assigned back so later lines append to
			// whatever it returned.
			sb = PdsVieHelper.verifyTendency(sb,taxtype,tendency,purlistObj,optimalPrice,price,priceprecision);
		}
		
		if(sb.length() > 0) {
			context.setVerify(Boolean.FALSE);
			// Only the message wrapper depends on tendency; the details appended by the helper are
			// inserted unchanged.
			if("1".equals(tendency)) {
				context.setMessage(String.format(ResManager.loadKDString("本轮报价不能高于最优报价：%1$s", "TndQuoteVerifyOptimal_0", "scm-tnd-common", new Object[0]),sb.toString()));
			}else {
				context.setMessage(String.format(ResManager.loadKDString("本轮报价不能低于最优报价：%1$s", "TndQuoteVerifyOptimal_1", "scm-tnd-common", new Object[0]),sb.toString()));
			}
		}
		
	}

}
