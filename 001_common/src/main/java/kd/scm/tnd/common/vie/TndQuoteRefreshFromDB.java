/*
 * Refreshes the rank columns of the quote grid from database data. getData and handleData delegate
 * to the DB rank component from TndVieFactory, which loads and ranks quotes into the context.
 * refreshData then copies each row's ranking and optimal quote into the form model, so the three
 * calls are meant to run in that order.
 */
package kd.scm.tnd.common.vie;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.scm.pds.common.vie.IPdsQuoteRefresh;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * description: 刷新前台DB处理过程
 */
public class TndQuoteRefreshFromDB implements ITndQuoteRefreshFromDB{

    @Override
    public IPdsQuoteRefresh getData(PdsVieContext context) {
        TndVieFactory.getTndQuoteRankFromDB().getData(context);
        return this;
    }

    @Override
    public IPdsQuoteRefresh handleData(PdsVieContext context) {
        TndVieFactory.getTndQuoteRankFromDB().rankData(context);
        return this;
    }

    @Override
    public void refreshData(PdsVieContext context) {
        this.refreshQuoteRank(context);
    }

    /**
     * Description:刷新排名
     * @param context PdsVieContext
     */
    protected void refreshQuoteRank(PdsVieContext context) {
        Map<String, Map<String, Object>> quoteRank = context.getQuoteRank();
        // Without rankings from handleData nothing is written, and the grid keeps its current
        // values.
        if (quoteRank == null || quoteRank.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        // rowIndex follows the loop position because setValue addresses rows by index.
        int rowIndex = 0;
        for (DynamicObject row : rows) {
            StringBuilder key = new StringBuilder();
            key.append(row.getString("purlist.id"));
            key.append('|');
            key.append(row.getString("supplier.id"));
            // Rank keys are purlistId|supplierId with no project prefix, e.g. "101|7". Rows with
            // no matching entry keep their old rank and optimal values.
            Map<String, Object> rankMap = quoteRank.get(key.toString());
            if (rankMap != null && rankMap.size() > 0) {
                // 排名 Rank
                model.setValue("rank", rankMap.get("rank"), rowIndex);
                // 最优报价
                DynamicObject optimalQuote = (DynamicObject) rankMap.get("optimalquote");
                // 无税单价
                model.setValue("optimalprice", optimalQuote.get("locprice"), rowIndex);
                // 含税单价
                model.setValue("optimaltaxprice", optimalQuote.get("loctaxprice"), rowIndex);
                // 最优供应商
                model.setValue("optimalsupplier", optimalQuote.get("supplier"), rowIndex);
            }
            rowIndex += 1;
        }
    }
}
