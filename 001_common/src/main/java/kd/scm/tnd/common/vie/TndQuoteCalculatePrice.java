/*
 * Recomputes the unit price of the current entry row of a bidding form. process picks the mode: a
 * null pattern calls adjustPrice, which moves the row's current price by the row's increase
 * amount. Otherwise calculatePrice moves the row's maximum price by a ratio or a fixed difference.
 * isSubtract negates the step in both modes. The field written is price or taxprice depending on
 * the header's taxtype, and results below zero are written as zero.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.SrcExchangeRateUtils;

/**
 * 报价计算扩展类
 */
public class TndQuoteCalculatePrice implements IExtendPlugin {

	private static final long serialVersionUID = 1L;

	public void process(IFormView view, String viePattern, boolean isSubtract) {
		if (null == viePattern) {
			adjustPrice(view, isSubtract);
		} else {
			calculatePrice(view, viePattern, isSubtract);
		}
	}

	/**
	 * 自动计算单价
	 * 
	 * @param viePattern 竞价模式
	 */
	protected void calculatePrice(IFormView view, String viePattern, boolean isSubtract) {
		// 当前行
		int rowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
		DynamicObject purlistObj = view.getModel().getEntryRowEntity("entryentity", rowIndex);
		// 调幅
		BigDecimal reducePct = BigDecimal.ZERO;

		// 比例调整
		if (viePattern.equals("2")) {
			// Pattern "2" reads a percentage and "3" an absolute difference. Any other pattern
			// leaves the step at zero, so the result equals the maximum price.
			reducePct = purlistObj.getBigDecimal("vieratio");
		} else if (viePattern.equals("3")) {
			// 绝对值调整
			reducePct = purlistObj.getBigDecimal("viediffer");
		}

		// 扣减
		if (isSubtract) {
			reducePct = reducePct.negate();
		}

		String priceField = getPriceField(view);
		String maxPriceField = getMaxPriceField(view);

		// 原单价
		BigDecimal price = SrcExchangeRateUtils.calcValue(purlistObj, maxPriceField, "priceprecision");

		BigDecimal priceResult;
		// Example: maximum price 100, vieratio 5 and isSubtract true give a step of -5, then
		// -0.05, and 100 + 100 × -0.05 = 95. Two exact divisions by ten turn the percentage into a
		// fraction.
		if ("2".equals(viePattern)) {

			// 转单位
			reducePct = reducePct.divide(BigDecimal.TEN).divide(BigDecimal.TEN);
			// 比例调整
			priceResult = price.add(price.multiply(reducePct));

		} else { // 绝对值调整
			// Any pattern other than "2" adds the step directly: maximum price 100 with a
			// viediffer of 3 subtracted gives 97.
			priceResult = price.add(reducePct);
		}

		// A negative result, such as 2 minus 5, is stored as zero.
		view.getModel().setValue(priceField, priceResult.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : priceResult,
				rowIndex);
	}

	/**
	 * 自动调价
	 * 
	 * @param view 视图
	 */
	protected void adjustPrice(IFormView view, boolean isSubtract) {
		// 当前行
		int rowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
		DynamicObject purlistObj = view.getModel().getEntryRowEntity("entryentity", rowIndex);
		// 加幅
		String reduceType = purlistObj.getString("reducetype");
		BigDecimal reducePct = purlistObj.getBigDecimal("increaseprice");
		// 扣减
		if (isSubtract) {
			reducePct = reducePct.negate();
		}

		String priceField = getPriceField(view);
		// The base is the row's current price, not the maximum price, so repeated calls compound:
		// reducetype "A" with increaseprice 2 takes 100 to 102, then to 104.04.
		BigDecimal price = purlistObj.getBigDecimal(priceField);

		BigDecimal priceResult;
		if ("A".equals(reduceType)) {
			// 转单位
			reducePct = reducePct.divide(BigDecimal.TEN).divide(BigDecimal.TEN);
			// 比例调整
			priceResult = price.add(price.multiply(reducePct));

		} else { // 绝对值调整
			// Any reducetype other than "A", including null, adds the amount as an absolute value.
			priceResult = price.add(reducePct);
		}

		view.getModel().setValue(priceField, priceResult.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : priceResult,
				rowIndex);
	}

	/**
	 * 获得单价字段
	 */
	private String getPriceField(IFormView view) {
		// 不含税
		if ("2".equals(view.getModel().getDataEntity().getString("taxtype"))) {
			return "price";
		}

		// 含税
		return "taxprice";
	}

	/**
	 * 获得最大单价字段
	 */
	private String getMaxPriceField(IFormView view) {
		// 不含税
		if ("2".equals(view.getModel().getDataEntity().getString("taxtype"))) {
			return "maxprice";
		}

		// 含税
		return "maxtaxprice";
	}
}
