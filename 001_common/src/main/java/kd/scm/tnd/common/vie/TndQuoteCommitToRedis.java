/*
 * Writes a supplier's changed quote rows into the tenant's distributed cache and reports the
 * result on the shared PdsVieContext. commitData walks the entry rows flagged ischanged. For each
 * one it stores an adjusted local price in a hash keyed by project and purchase-list line, with
 * the supplier as the field, and collects last-quote entries from PdsVieHelper. It then writes
 * those entries under one context-derived key, stamps lastquotedate and allows cache refresh.
 * handleData only returns this, so it can be chained before commitData.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.vie.IPdsQuoteCommit;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * Description: 报价提交到Redis
 */
public class TndQuoteCommitToRedis implements ITndQuoteCommitToRedis {

    private static final long serialVersionUID = 1L;

    @Override
    public IPdsQuoteCommit handleData(PdsVieContext context) {
        // 直接返回对象本身
        return this;
    }

    /**
     * Description:获取Redis基础缓存
     *
     * @return kd.bos.cache.DistributeSessionlessCache
     */
    public static DistributeSessionlessCache getCache() {
        // The cache name is the tenant id plus "_src", the same name TndQuoteRefreshFromRedis
        // reads, so both sides use one store per tenant.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(RequestContext.get().getTenantId() + "_" + "src");
    }

    @Override
    public void commitData(PdsVieContext context) {
        // 获取多价格分录对象数据包
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        // An empty or missing entry leaves the context untouched: no commit flag and no message
        // are set.
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return;
        }
        Boolean isChanged = Boolean.FALSE;
        int count = 0;
        // 报价缓存MAP
        Map<String, String> quoteAllCacheMap = new HashMap<>(8);
        // 需要增加报价缓存的MAP
        Map<String, String> quoteCacheMap = null;

        // 获取提交成功的资格行
        int index = 0;
        StringBuilder indexSb = new StringBuilder();
        for (DynamicObject purlistObj : purlistObjs) {
            index += 1;
            // Only rows marked ischanged are written; TndQuoteVerifyDataChange sets that flag on
            // selected rows. index still counts every row, so the reported numbers are 1-based
            // positions in the whole grid.
            if (!purlistObj.getBoolean("ischanged")) {
                continue;
            }
            // 报价Redis Hash key
            String key = context.getProjectId() + "|" + purlistObj.getString("purlist.id");
            String supplierId = purlistObj.getString("supplier.id");
            // 本次报价
            BigDecimal newPrice = BigDecimal.ZERO;
            // When the bill's taxtype is "2" the tax-free local price is cached, otherwise the
            // tax-included one; TndQuoteVerifyDataChange writes both fields onto the row.
            if (context.getVieBillObj().getString("taxtype").equals("2")) {
                newPrice = purlistObj.getBigDecimal("locprice");
            } else {
                newPrice = purlistObj.getBigDecimal("loctaxprice");
            }
            // 计算时间偏移量毫秒差
            long offsetTimes = TimeServiceHelper.now().getTime() - context.getVieBillObj().getDate("opendate").getTime();
            // 偏移时间
            BigDecimal offsetValue = BigDecimal.valueOf(offsetTimes).divide(BigDecimal.valueOf(1000000000L)).divide(BigDecimal.valueOf(1000000000L));
            // A -相加
            if (context.getVieBillObj().getString("vietype").equals("A")) {
                newPrice = newPrice.add(offsetValue);
            }
            // B -相减
            else {
                newPrice = newPrice.subtract(offsetValue);
            }
            // 供应商报价缓存MAP: only this supplier's field is written, so prices that other
            // suppliers cached meanwhile stay as they are.
            getCache().put(key, Collections.singletonMap(supplierId, newPrice.toString()));
            // 存储lastquote到缓存中
            quoteCacheMap = PdsVieHelper.getLastQuoteToCache(key + "|" + supplierId, purlistObj, Boolean.TRUE);
            // Last-quote entries from all changed rows are merged into one map; a later row with
            // the same map key overwrites an earlier one.
            quoteAllCacheMap.putAll(quoteCacheMap);
            isChanged = Boolean.TRUE;
            // 报价计数器
            count += 1;
            // 行索引
            indexSb.append(index).append(',');
        }
        // 更新REDIS
        if (isChanged) {
            // Every appended index is followed by a comma, so this strips the trailing one: "1,3,"
            // becomes "1,3".
            String indexStr = indexSb.toString().substring(0, indexSb.toString().lastIndexOf(',') <= 0 ? indexSb.toString().length() : indexSb.toString().lastIndexOf(','));
            String quoteCacheKey = PdsVieHelper.getLastQuoteCacheKey(context);
            // The merged last-quote map is written after the per-row prices, and lastquotedate
            // records the commit time as JSON.
            getCache().put(quoteCacheKey, quoteAllCacheMap);
            getCache().put("lastquotedate", SerializationUtils.toJsonString(TimeServiceHelper.now()));
            PdsVieHelper.allowRefreshRedisCache(context, "1");
            // The commit flag and message are set only for tech schemes "2" and "3"; for any other
            // scheme the context is left as it was.
            if ("2".equals(context.getVieTechScheme()) || "3".equals(context.getVieTechScheme())) {
                context.setCommitOK(Boolean.TRUE);
                context.setMessage(String.format(ResManager.loadKDString("您的报价数据提交成功，提交记录数(%1$s)，行：%2$s", "TndQuoteCommitToRedis_3", "scm-tnd-common", new Object[0]), count, indexStr));
            }
        }
        // 提交不成功
        else {
            // With no changed row the commit is reported as failed, again only for schemes "2" and
            // "3".
            if ("2".equals(context.getVieTechScheme()) || "3".equals(context.getVieTechScheme())) {
                context.setCommitOK(Boolean.FALSE);
                context.setMessage(ResManager.loadKDString("您的报价数据未提交成功，请重新提交", "TndQuoteCommitToRedis_1", "scm-tnd-common", new Object[0]));
            }
        }
    }
}
