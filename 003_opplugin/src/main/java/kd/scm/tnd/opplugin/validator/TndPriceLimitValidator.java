/*
 * Checks a supplier's quote rows against the project's price limits. It returns early when the
 * project's tendency is empty or "3", or for a negotiation bill whose type is empty or online.
 * Otherwise it loads the src_purlistf7 rows that have both a positive price and a limit, and fails
 * if any row's currency lacks an exchange rate. It then converts each row's price to local
 * currency and collects limit breaches through PdsVieHelper into a message chosen by tendency.
 */
package kd.scm.tnd.opplugin.validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndPriceLimitValidator implements ISrcValidator {

	private static final long serialVersionUID = 8460831337812415389L;

	/**
	 * 报价趋势为"1"只允许降价---------即最大限价（供应商报价必须<= 最高限价），报价趋势为"2"
	 * 只允许加价---------即最低限价 （供应商报价必须 >= 最低限价），并校验报价行币种汇率是否存在
	 */
	@Override
	public void validate(SrcValidatorData srcValidatorData) {
		String tendency = srcValidatorData.getBillObj().getString("project.tendency");
		if ((null == tendency) || ("".equals(tendency)) || ("3").equals(tendency)) {
			srcValidatorData.setSucced(true);
			return;
		}

		// 谈判时若谈判类型为空或为在线谈判，不进行后续校验
		if ("src_negotiatebill".equals(srcValidatorData.getBizObject())) {
			String negotiateType = srcValidatorData.getBillObj().getString("negotiatetype");

			if ((null == negotiateType) || ("".equals(negotiateType))
					|| (SrcNegotiatetypeEnums.ONLINE.getValue().equals(negotiateType))
					|| (SrcNegotiatetypeEnums.ONLINE_VIE.getValue().equals(negotiateType))) {
				srcValidatorData.setSucced(true);
				return;
			}
		}

		// Quote rows are linked to the bill through parentid, which holds the bill's key as a
		// string.
		String billId = String.valueOf(SrmCommonUtil.getPkValue(srcValidatorData.getBillObj()));
		String taxtype = srcValidatorData.getBillObj().getString("project.taxtype");
		String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", true);

		// 根据查询条件拼写sql语句
		QFilter qfilters = new QFilter("parentid", "=", billId)
				.and(new QFilter("price", ">", BigDecimal.ZERO).or("taxprice", ">", BigDecimal.ZERO))
				// 只校验设置了限价的报价行
				.and(new QFilter("maxprice", ">", BigDecimal.ZERO).or("maxtaxprice", ">", BigDecimal.ZERO));
		// The filter requires a positive price or tax price and a positive max price or max tax
		// price. For example, a row with maxprice 0 and maxtaxprice 0 is not loaded, so it is
		// never checked.
		DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", selectFields,
				qfilters.toArray(), "purlistseq");
		if ((purlistObjs == null) || (purlistObjs.length == 0)) {
			srcValidatorData.setSucced(true);
			return;
		}

		StringBuilder currMsgSb = new StringBuilder();
		Map<String, Object> cacheMap = new HashMap<>(8);
		for (DynamicObject purlistObj : purlistObjs) {
			// Rows with a missing exchange rate are recorded in currMsgSb; cacheMap is shared by
			// all the calls in this loop.
			SrcExchangeRateUtils.getExchangeRate(purlistObj, currMsgSb, cacheMap);
		}

		// 校验当前币种的汇率是否存在
		if (currMsgSb.length() > 0) {
			srcValidatorData.setSucced(false);
			srcValidatorData.setMessage(String.format(ResManager.loadKDString("请联系采购方维护汇率: %1$s",
					"TndPriceLimitValidator_3", "scm-tnd-opplugin", new Object[0]), currMsgSb.toString()));
			return;
		}

		StringBuilder builder = new StringBuilder();

		for (DynamicObject purlistObj : purlistObjs) {
			// 本位币价格
			BigDecimal locPrice;
			// 最高限价/最低限价
			BigDecimal maxPrice;
			// Tax type "2" compares the untaxed price with maxprice; any other tax type compares
			// the taxed price with maxtaxprice. Per the method comment, this limit acts as a
			// ceiling or a floor depending on tendency.
			if ("2".equals(taxtype)) {
				// 计算本位币价格
				locPrice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision");
				// 最高限价
				maxPrice = purlistObj.getBigDecimal("maxprice");
			} else {
				locPrice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision");
				maxPrice = purlistObj.getBigDecimal("maxtaxprice");
			}
			// 本位币价格精度
			int locpriceprecision = purlistObj.getInt("loccurr.priceprecision");
			// verifyLimitPrice receives and returns the shared builder; after the loop a non-empty
			// builder means some row broke its limit.
			builder = PdsVieHelper.verifyLimitPrice(builder, taxtype, tendency, purlistObj, locPrice, maxPrice,
					locpriceprecision);
		}

		if (builder.length() > 0) {
			srcValidatorData.setSucced(false);
			// A tendency other than "1" or "2" that reaches here fails with no message set.
			if ("1".equals(tendency)) {
				srcValidatorData.setMessage(String.format(
						ResManager.loadKDString("当前报价趋势为只允许降价，报价不能高于最高限价：%1$s",
								"TndPriceLimitValidator_1", "scm-tnd-opplugin", new Object[0]),
						builder.toString()));
			}
			if ("2".equals(tendency)) {

				srcValidatorData.setMessage(
						String.format(ResManager.loadKDString("当前报价趋势为只允许加价，报价不能低于最低限价：%1$s", "TndPriceLimitValidator_2",
								"scm-tnd-opplugin", new Object[0]), builder.toString()));
			}

		} else {
			srcValidatorData.setSucced(true);
		}

	}

}
