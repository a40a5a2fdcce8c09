/*
 * Checks that each quoted price moves in the project's required direction compared with earlier
 * rounds. It loads all priced rows of the project from src_purlistf7 and splits them into rows of
 * the current bill and rows of other bills. It reduces the history to one reference price per
 * supplier and item. Each current row is then passed with its reference to
 * PdsVieHelper.verifyTendency. Any text that call collects fails the validation and is shown in a
 * direction-specific message.
 */
package kd.scm.tnd.opplugin.validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 走势校验：本轮报价不能高于/低于前一轮报价。
 */
public class TndQuoteTendencyValidator implements ISrcValidator {

    private static final long serialVersionUID = 5668872498785675048L;

    @Override
    public void validate(SrcValidatorData srcValidatorData) {

        String tendency = srcValidatorData.getBillObj().getString("project.tendency");

        // A blank tendency or tendency 3 means no direction check, so the bill passes at once.
        if (null == tendency || "".equals(tendency) || "3".equals(tendency)) {
            srcValidatorData.setSucced(true);
            return;
        }
        if ("src_negotiatebill".equals(srcValidatorData.getBizObject())) {

            String negotiateType = srcValidatorData.getBillObj().getString("negotiatetype");

            // Negotiation bills of the online types, or with no type, skip this check and pass.
            if (null == negotiateType ||
                    "".equals(negotiateType) ||
                    SrcNegotiatetypeEnums.ONLINE.getValue().equals(negotiateType) ||
                    SrcNegotiatetypeEnums.ONLINE_VIE.getValue().equals(negotiateType)) {
                //线上议比报
                srcValidatorData.setSucced(true);
                return;
            }
        }

        String billId = String.valueOf(SrmCommonUtil.getPkValue(srcValidatorData.getBillObj()));
        long projectId = SrmCommonUtil.getPkValue(srcValidatorData.getBillObj().getDynamicObject("project"));
        String taxtype = srcValidatorData.getBillObj().getString("project.taxtype");
        String selectFields =
                "purlistseq,materialnane,price,taxprice,purlist.id,turns,currency.priceprecision priceprecision,currency.amtprecision amtprecision,"
                        + "parentid,suppliertype,supplier.id,project.taxtype taxtype";

        // Only rows with a positive untaxed or taxed price are loaded, so unpriced items never act
        // as history and are never checked.
        QFilter qfilters = new QFilter("project", "=", projectId)
                .and(new QFilter("price", ">", BigDecimal.ZERO).or("taxprice", ">", BigDecimal.ZERO));
        // A quote bill is compared only with the same supplier's rows. A negotiation bill loads
        // every supplier's rows, which the supplier part of the key later keeps apart.
        if (!"src_negotiatebill".equals(srcValidatorData.getBizObject())) {
            long supplierId = SrmCommonUtil.getPkValue(srcValidatorData.getBillObj().getDynamicObject("supplier"));
            qfilters = qfilters.and("supplier", "=", Long.valueOf(supplierId));

        }
        DynamicObjectCollection purlists = QueryServiceHelper.query("src_purlistf7", selectFields,
                qfilters.toArray(), "purlistseq");

        // Rows are split by parentid, the owning bill id, compared as a string with billId.
        List<DynamicObject> currPurlist = purlists.stream().filter(
                row -> row.getString("parentid").equals(billId)).collect(Collectors.toList());
        List<DynamicObject> hisPurlist = purlists.stream().filter(
                row -> !row.getString("parentid").equals(billId)).collect(Collectors.toList());

        // With no current rows or no earlier rows there is nothing to compare, so the bill passes.
        if (null == currPurlist || 0 == currPurlist.size() || null == hisPurlist || 0 == hisPurlist.size()) {
            srcValidatorData.setSucced(true);
            return;
        }

        Map<String, BigDecimal> priceMap = new HashMap<String, BigDecimal>();
        for (DynamicObject obj : hisPurlist) {

            // Keys take the form supplierId|purlistId, so one price is kept per supplier per
            // purchase list item.
            StringBuilder key = new StringBuilder();
            key.append(obj.getString("supplier.id"));
            key.append('|');
            key.append(obj.getString("purlist.id"));
            BigDecimal price = BigDecimal.ZERO;
            // Taxtype 2 compares untaxed prices, and every other value compares tax-included
            // prices.
            if ("2".equals(taxtype)) {
                price = obj.getBigDecimal("price");
            } else {
                price = obj.getBigDecimal("taxprice");
            }

            // 判断前一轮是否已报过价
            BigDecimal hisPrice = priceMap.get(key.toString());
            // For tendency 1 the lowest earlier price is kept, otherwise the highest. For example,
            // earlier prices 100, 90 and 95 under tendency 1 leave 90 as the reference.
            if (null != hisPrice && hisPrice.compareTo(BigDecimal.ZERO) != 0) {

                // 判断添加
                if ("1".equals(tendency)) {
                    // 降低
                    if (price.compareTo(hisPrice) < 0) {
                        priceMap.put(key.toString(), price);
                    }
                } else {
                    if (price.compareTo(hisPrice) > 0) {
                        priceMap.put(key.toString(), price);
                    }
                }
            } else {
                // A missing or zero reference is simply replaced by this row's price.
                priceMap.put(key.toString(), price);
            }
        }

        StringBuilder sb = new StringBuilder();

        for (DynamicObject obj : currPurlist) {

            StringBuilder key = new StringBuilder();
            key.append(obj.getString("supplier.id"));
            key.append('|');
            key.append(obj.getString("purlist.id"));

            int priceprecision = obj.getInt("priceprecision");

            BigDecimal price = BigDecimal.ZERO;
            if ("2".equals(taxtype)) {
                price = obj.getBigDecimal("price");
            } else {
                price = obj.getBigDecimal("taxprice");
            }

            BigDecimal hisPrice = priceMap.get(key.toString());
            // Items with no nonzero earlier price have nothing to compare against and are skipped.
            if (null == hisPrice || hisPrice.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            sb = PdsVieHelper.verifyTendency(sb, taxtype, tendency, obj, hisPrice, price, priceprecision);
        }

        // Tendency 1 fails with the "not higher than the previous round" message, and any other
        // tendency fails with "not lower".
        if (sb.length() > 0) {
            srcValidatorData.setSucced(false);
            if ("1".equals(tendency)) {
                srcValidatorData.setMessage(String.format(
                        ResManager.loadKDString("本轮报价不能高于前一轮报价：%1$s", "TndQuoteTendencyValidator_0", "scm-tnd-opplugin", new Object[0]), sb));
            } else {
                srcValidatorData.setMessage(String.format(
                        ResManager.loadKDString("本轮报价不能低于前一轮报价：%1$s", "TndQuoteTendencyValidator_1", "scm-tnd-opplugin", new Object[0]), sb));
            }
        } else {
            srcValidatorData.setSucced(true);
        }
    }
}
