/*
 * Decides which selected quote rows are submitted and prepares them for the commit step. A row
 * whose srcentryid is selected is accepted outright when the flow setting isviesubmitunchange is
 * on; otherwise it is accepted only if isDataChanged finds a difference from its last-quote
 * fields. Accepted rows get local-currency prices and amounts, a quote time and the ischanged flag
 * that TndQuoteCommitToRedis reads. If no row qualifies, verification fails with a message.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * Description: 验证提交数据是否发生改变
 */
public class TndQuoteVerifyDataChange implements ITndQuoteVerify{

    private static final long serialVersionUID = 1L;

    @Override
    public void verifyData(PdsVieContext context) {
        // 获取多价格分录对象数据包
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return;
        }
        // The flow setting is looked up in pds_flowconfig by the primary key of the bill's srctype
        // object, with false as the default.
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
        boolean isviesubmitunchange = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isviesubmitunchange", false));

        // 提交数据与当前报价数据是否一致
        boolean isDataChanged = Boolean.FALSE;
        // index tracks the loop position because setValue writes by row index.
        int index = 0;
        for (DynamicObject purlistObj : purlistObjs) {
            // 选择了才进行计算；允许无变化提交时，数据无变化也更新
            if (context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))
                    && (isviesubmitunchange || isDataChanged(purlistObj))) {
                // 本位币种,无税单价
                context.getView().getModel().setValue("locprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision"), index);
                // 本位币种,含税单价
                context.getView().getModel().setValue("loctaxprice", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision"), index);
                // 本位币种,总金额
                context.getView().getModel().setValue("locamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "amount", "priceprecision"), index);
                // 本位币种,总金额(含税)
                context.getView().getModel().setValue("loctaxamount", SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxamount", "priceprecision"), index);
                // 报价时间
                context.getView().getModel().setValue("quotedate", TimeServiceHelper.now(), index);
                isDataChanged = Boolean.TRUE;
                context.getView().getModel().setValue("ischanged", Boolean.TRUE, index);
            }
            index += 1;
        }
        if (!isDataChanged) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(ResManager.loadKDString("您没有选中报价数据，或选中的报价数据无变化，不需要提交!", "TndQuoteVerifyDataChange_1", "scm-tnd-common", new Object[0]));
        }
    }

    /**
     * Description:判断单据提交过来的数据行与数据库上的数据行是否一致
     * @param purlistObj DynamicObject
     * @return boolean
     */
    protected boolean isDataChanged(DynamicObject purlistObj) {
        // 加减件(原)
        if (purlistObj.getBigDecimal("vieratio").compareTo(purlistObj.getBigDecimal("lastvieratio")) != 0) {
            // compareTo ignores scale, so 1.0 and 1.00 count as unchanged; the first field that
            // differs returns true.
            return Boolean.TRUE;
        }
        // 加减价(原)
        if (purlistObj.getBigDecimal("viediffer").compareTo(purlistObj.getBigDecimal("lastviediffer")) != 0) {
            return Boolean.TRUE;
        }
        // 无税单价(原币)
        if (purlistObj.getBigDecimal("price").compareTo(purlistObj.getBigDecimal("lastprice")) != 0) {
            return Boolean.TRUE;
        }
        // 含税单价(原币)
        if (purlistObj.getBigDecimal("taxprice").compareTo(purlistObj.getBigDecimal("lasttaxprice")) != 0) {
            return Boolean.TRUE;
        }
        // 税率
        if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("taxitem")) != SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("lasttaxitem"))) {
            // Tax item and currency are compared by primary key, so two loaded objects for the
            // same record count as equal.
            return Boolean.TRUE;
        }
        // 币种
        if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency")) != SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("lastcurrency"))) {
            return Boolean.TRUE;
        }
        // All six fields match the last quote, so the row is treated as unchanged.
        return Boolean.FALSE;
    }
}
