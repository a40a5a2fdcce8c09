/*
 * Checks selected quote rows against price limits when the bill's tendency is neither null, empty
 * nor "3". A first pass collects missing exchange rates and fails at once if any are found. A
 * second pass writes local-currency prices and amounts to each selected row.
 * PdsVieHelper.verifyLimitPrice then appends any offending rows to a message, which becomes the
 * failure text.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * Description: 价格限制校验
 */
public class TndQuoteVerifyLimitPrice implements ITndQuoteVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void verifyData(PdsVieContext context) {
        // 报价趋势:1-只降价;2-只加价;3-不限制
        String tendency = context.getVieBillObj().getString("tendency");
        // A null, empty or "3" tendency skips every check, including the exchange-rate check.
        if (null == tendency || "".equals(tendency) || "3".equals(tendency)) {
            return;
        }
        // 获取多价格分录对象数据包
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return;
        }
        //1、检查币别汇率是否存在
        StringBuilder currMsgSb = new StringBuilder();
        // One map is passed to every getExchangeRate call, so lookups can share state across rows.
        Map<String, Object> cacheMap = new HashMap<>(8);
        for (DynamicObject purlistObj : purlistObjs) {
            // 选择了才进行计算
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                continue;
            }
            SrcExchangeRateUtils.getExchangeRate(purlistObj, currMsgSb, cacheMap);
        }
        // Any missing rate ends verification here, so no local prices are written for any row.
        if (currMsgSb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(String.format(ResManager.loadKDString("请联系采购方维护汇率: %1$s", "TndQuoteVerifyLimitPrice_2", "scm-tnd-common", new Object[0]), currMsgSb.toString()));
            return;
        }
        // 报价限制
        String taxtype = context.getVieBillObj().getString("taxtype");
        // 校验报价无税限价
        int rowIndex = 0;
        StringBuilder sb = new StringBuilder();
        for (DynamicObject purlistObj : purlistObjs) {
            // 选择了才进行计算
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                // rowIndex also advances on skipped rows, keeping it equal to the row's grid
                // position for setValue.
                rowIndex += 1;
                continue;
            }
            // 币别：本位币种,无税单价
            context.getView().getModel().setValue("locprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision"), rowIndex);
            // 币别：本位币种,含税单价
            context.getView().getModel().setValue("loctaxprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision"), rowIndex);
            // 币别：本位币种,总金额
            context.getView().getModel().setValue("locamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "amount", "priceprecision"), rowIndex);
            // 币别：本位币种,总金额(含税)
            context.getView().getModel().setValue("loctaxamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxamount", "priceprecision"), rowIndex);
            BigDecimal locprice;
            BigDecimal maxprice;
            // 校验无税/含税的价格限价
            if ("2".equals(taxtype)) {
                locprice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision");
                maxprice = purlistObj.getBigDecimal("maxprice");
            } else {
                locprice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision");
                maxprice = purlistObj.getBigDecimal("maxtaxprice");
            }
            DynamicObject locCurr = purlistObj.getDynamicObject("loccurr");
            // Without a local currency, the precision defaults to 4 decimal places.
            int precision = null == locCurr ? 4 : locCurr.getInt("priceprecision");
            sb = PdsVieHelper.verifyLimitPrice(sb, taxtype, tendency, purlistObj, locprice, maxprice, precision);
            rowIndex += 1;
        }
        // verifyLimitPrice returns the builder it appends to, and a non-empty result fails
        // verification. Only tendency "1" or "2" sets a message, so any other value fails with the
        // context message left unchanged.
        if (sb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            if ("1".equals(tendency)) {
                context.setMessage(String.format(ResManager.loadKDString("当前报价趋势为只允许降价，报价不能高于最高限价：%1$s", "TndQuoteVerifyLimitPrice_0", "scm-tnd-common", new Object[0]), sb.toString()));
            }
            if ("2".equals(tendency)) {
                context.setMessage(String.format(ResManager.loadKDString("当前报价趋势为只允许加价，报价不能低于最低限价：%1$s", "TndQuoteVerifyLimitPrice_1", "scm-tnd-common", new Object[0]), sb.toString()));
            }
        }
    }
}
