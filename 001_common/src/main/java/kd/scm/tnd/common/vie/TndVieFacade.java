/*
 * Routes the bidding screen's actions to pluggable handlers obtained from TndVieFactory:
 * committing quotes, initialising page data, refreshing countdowns and ranks, verifying, seeding
 * the Redis cache, and price change or recalculation. The context's tech scheme picks the storage
 * path. "1" uses the database only. "2" and "3" write to Redis first, then queue a database or
 * message-queue write on a thread pool. Verification needs the selected source-entry ids, so
 * verifyQuote fills them before any verifier runs.
 */
package kd.scm.tnd.common.vie;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.threads.ThreadPools;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndVieFacade {

    /**
     * 供应商报价提交
     *
     * @param context
     */
    public static void commitQuote(PdsVieContext context) {
        // A scheme other than "1", "2" or "3" matches no branch, so nothing is committed.
        if (context.getVieTechScheme().equals("1")) {
            // ---数据库、数据库
            TndVieFactory.getTndQuoteCommitToDB()
            .handleData(context)
            .commitData(context);
        } else if (context.getVieTechScheme().equals("2")) {
            // ---Redis缓存、数据库
            TndVieFactory.getTndQuoteCommitToRedis()
            .handleData(context)
            .commitData(context);

            // The database write is queued on a thread pool instead of running inline, so the
            // supplier's request returns once Redis holds the quote.
            ThreadPools.executeOnce("Http-request-pool-TndVieFacade-commitData", () -> TndVieFactory.getTndQuoteCommitToDB()
                .handleData(context)
                .commitData(context));
        } else if (context.getVieTechScheme().equals("3")) {
            // ---Redis缓存、消息队列
            TndVieFactory.getTndQuoteCommitToRedis()
            .handleData(context)
            .commitData(context);

            // Same split as scheme "2", except the background step hands the quote to the
            // message-queue committer rather than the database.
            ThreadPools.executeOnce("Http-request-pool-TndVieFacade-commitData", () -> TndVieFactory.getTndQuoteCommitToMQ()
                .handleData(context)
                .commitData(context));
        }
    }

    /**
     * 初始化页面动态数据
     *
     */
    public static void initVieDynamic(PdsVieContext context) {
        List<ITndVieInitDynamic> tndVieInitDynamics =	TndVieFactory.getTndVieInitDynamics();
        for (ITndVieInitDynamic tndVieInitDynamic : tndVieInitDynamics) {
            tndVieInitDynamic.process(context);
        }
    }

    /**
     * 初始化页面静态数据
     *
     */
    public static void initVieStatic(PdsVieContext context) {
        List<ITndVieInitStatic> tndVieInitStatics =	TndVieFactory.getTndVieInitStatics();
        for (ITndVieInitStatic tndVieInitStatic : tndVieInitStatics) {
            tndVieInitStatic.process(context);
        }
    }

    /**
     * 供应商不刷新获取报价数据
     *
     * @param view
     */
    public static void refreshByCountDown(IFormView view) {
        TndVieFactory.getTndVieCDByRefresh()
        .process(TndVieFactory.createVieContext(view));
    }

    /**
     * 供应商需要刷新获取报价数据
     *
     * @param view
     */
    public static void refreshByTimeOut(IFormView view) {
        TndVieFactory.getTndVieCDByTimeOut()
        .process(TndVieFactory.createVieContext(view));
    }

    /**
     * 投标供应商报价数据刷新
     *
     * @param context
     */
    public static void refreshRank(PdsVieContext context) {
        // Only "1" reads from the database; every other value, including unknown ones, takes the
        // Redis branch below.
        if (context.getVieTechScheme().equals("1")) {
            // ---数据库、数据库
            TndVieFactory.getTndQuoteRefreshFromDB()
            .getData(context)
            .handleData(context)
            .refreshData(context);
        } else {
            ITndQuoteRefreshFromRedis quoteRefresh = TndVieFactory.getTndQuoteRefreshFromRedis();
            // 采购方超时后重新更新Redis数据
            if (PdsVieHelper.isRefreshRedisCache(context)) {
                quoteRefresh.getData(context)
                .handleData(context);
            }
            quoteRefresh.refreshData(context);
        }
    }

    /**
     * 投标单验证
     *
     * @param context
     */
    public static void verifyQuote(PdsVieContext context) {
        // 验证时初始化所选物料行
        initSelectSrcentryIds(context);
        // The verify flag is set before the loop, so every verifier sees it and the selected ids
        // filled in just above.
        context.setVerify(Boolean.TRUE);
        List<ITndQuoteVerify> tndQuoteVerifys =	TndVieFactory.getTndQuoteVerifys();
        for (ITndQuoteVerify tndQuoteVerify : tndQuoteVerifys) {
            tndQuoteVerify.verifyData(context);
        }
    }

    /**
     * 投标单初始化Redis缓存
     *
     * @param context
     */
    public static void initRedisCache(PdsVieContext context) {
        // 只有用户选择缓存处理模式并且报价单分录有数据时才需要初始化缓存
        if ((context.getVieTechScheme().equals("2")
            || context.getVieTechScheme().equals("3"))
            && PdsVieHelper.isInitializeRedisCache(context)) {
            // Runs only when PdsVieHelper says initialisation is still allowed; the chain reads
            // from the database, transforms the data, then writes it to Redis.
            TndVieFactory.getTndRedisUpdateFromDB()
            .getData(context)
            .handleData(context)
            .updateRedis(context);
            // Reached only if the update chain did not throw, so a failed update leaves the allow
            // flag unchanged.
            PdsVieHelper.allowInitializeRedisCache(context, "0");
        }
    }


    /**
     * 价格变更处理
     */
    public static void propertyChange(IFormView currView, PropertyChangedArgs proChgArgs, ICal cal) {
        // Every registered extension for this type is called in list order with the same view,
        // event and calculator.
        List<TndQuotePropertyChange> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(TndQuotePropertyChange.class.getSimpleName(), TndQuotePropertyChange.class.getName());
        for (TndQuotePropertyChange handler : handlers) {
            handler.process(currView, proChgArgs, cal);
        }
    }

    /**
     * 价格重算处理
     *
     */
    public static void calculatePrice(IFormView view, String viePattern, boolean isSubtract) {
        List<TndQuoteCalculatePrice> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(TndQuoteCalculatePrice.class.getSimpleName(), TndQuoteCalculatePrice.class.getName());
        for (TndQuoteCalculatePrice handler : handlers) {
            handler.process(view, viePattern, isSubtract);
        }
    }

    /**
     * 初始化待验证的行ids
     *
     */
    public static void initSelectSrcentryIds(PdsVieContext context){
        Set<Long> selectSrcentryIds = new HashSet<>(16);
        // Submit type "1" takes every row of the entry grid, whether selected or not.
        if ("1".equals(context.getSubmitType())) {
            DynamicObjectCollection rows = context
                .getView().getModel().getEntryEntity("entryentity");
            // Collecting into a set means rows sharing a srcentryid count once.
            selectSrcentryIds = rows.stream().map(e -> e.getLong("srcentryid")).collect(Collectors.toSet());
            context.setSelectSrcentryIds(selectSrcentryIds);
            return;
        }

        EntryGrid grid = (EntryGrid)context.getView().getControl("entryentity");
        // For other submit types only the rows selected in the grid count.
        int[] indexs = grid.getSelectRows();

        for (int index : indexs) {
            DynamicObject row = context.getView().getModel().getEntryRowEntity("entryentity", index);
            selectSrcentryIds.add(row.getLong("srcentryid"));
            // 单项报价
            if ("3".equals(context.getSubmitType())) {
                // Type "3" keeps just the first selected row; with rows 2 and 5 selected, only row
                // 2's srcentryid is stored.
                context.setSelectSrcentryIds(selectSrcentryIds);
                return;
            }
        }
        // With no selection the context gets an empty set, never null.
        context.setSelectSrcentryIds(selectSrcentryIds);

    }
}
