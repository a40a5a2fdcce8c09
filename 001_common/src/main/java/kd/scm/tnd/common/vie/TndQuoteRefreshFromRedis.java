/*
 * Refreshes the quote grid from the Redis cache. getData and handleData delegate to the Redis rank
 * component from TndVieFactory, which loads and ranks quotes on the context. refreshData then
 * visits every row, lets PdsVieHelper set the optimal values from the cache, and restores the
 * quote time cached for that row.
 */
package kd.scm.tnd.common.vie;

import java.util.Date;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.scm.pds.common.vie.IPdsQuoteRefresh;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * Description: 报价排名Redis
 */
public class TndQuoteRefreshFromRedis implements ITndQuoteRefreshFromRedis{

    private static final long serialVersionUID = 1L;

    @Override
    public IPdsQuoteRefresh getData(PdsVieContext context) {
        TndVieFactory.getTndQuoteRankFromRedis().getData(context);
        return this;
    }

    @Override
    public IPdsQuoteRefresh handleData(PdsVieContext context) {
        TndVieFactory.getTndQuoteRankFromRedis().rankData(context);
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
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        int rowIndex = 0;
        for (DynamicObject row : rows) {
            // The row key is projectId|purlistId|supplierId, e.g. "9|101|7"; unlike the DB
            // variant, it carries the project id.
            StringBuilder key = new StringBuilder().append(context.getProjectId()).append('|');
            key.append(row.getString("purlist.id")).append('|');
            key.append(row.getString("supplier.id"));
            // 从Redis缓存中获取数据
            PdsVieHelper.setOptimalFromCache(context, model, key.toString(), rowIndex);
            // 单据上的报价时间
            key.append('|');
            key.append("quotedate");
            String quoteDate = (String) getCache().get(key.toString());
            // The time is cached as a JSON string; when it is absent, the row's quotedate is left
            // as it was.
            if (quoteDate != null) {
                model.setValue("quotedate", SerializationUtils.fromJsonString(quoteDate, Date.class), rowIndex);
            }
            rowIndex += 1;
        }
    }

    /**
     * Description:获取Redis基础缓存
     * @return DistributeSessionlessCache
     */
    public static DistributeSessionlessCache getCache() {
        // Uses the same tenant-scoped cache name as TndQuoteCommitToRedis.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(RequestContext.get().getTenantId() + "_" + "src");
    }
}
