/*
 * Resolves each bidding-screen step to an extension plugin instance. Each interface's simple name
 * is the lookup key, and a class in this package is named as the default implementation.
 * TndVieFacade and the init handlers call these getters each time they need a step. A getter that
 * returns a list passes a null default, so only registered plugins are returned.
 */
package kd.scm.tnd.common.vie;

import java.util.List;

import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.vie.PdsVieContext;

public class TndVieFactory {

    /**
     * 创建竞技上下文参数
     *
     * @param view
     * @return
     */
    public static PdsVieContext createVieContext(IFormView view) {
        // Builds the context through whichever ITndVieInitContext plugin is active, so a
        // replacement plugin changes how every refresh entry point reads the form.
        return getTndVieInitContext().createVieContext(view);
    }

    /**
     * 数据库提交报价
     *
     */
    public static ITndQuoteCommitToDB getTndQuoteCommitToDB() {
        // The cast relies on the registered plugin implementing ITndQuoteCommitToDB; if no plugin
        // is registered under that key, TndQuoteCommitToDB is named as the fallback.
        return (ITndQuoteCommitToDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
            ITndQuoteCommitToDB.class.getSimpleName(),
            TndQuoteCommitToDB.class.getName());
    }

    /**
     * 消息队列提交报价
     *
     */
    public static ITndQuoteCommitToMQ getTndQuoteCommitToMQ() {
        // Supplies the background committer that the facade uses for scheme "3".
        return (ITndQuoteCommitToMQ) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ITndQuoteCommitToMQ.class.getSimpleName(),
            TndQuoteCommitToMQ.class.getName());
    }

    /**
     * REDIS提交报价
     *
     */
    public static ITndQuoteCommitToRedis getTndQuoteCommitToRedis() {
        // Supplies the foreground committer that the facade uses for schemes "2" and "3".
        return (ITndQuoteCommitToRedis) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ITndQuoteCommitToRedis.class.getSimpleName(),
            TndQuoteCommitToRedis.class.getName());
    }

    /**
     * 数据库读取报价排名
     *
     */
    public static ITndQuoteRankFromDB getTndQuoteRankFromDB() {
        // Same lookup pattern, with TndQuoteRankFromDB as the default implementation.
        return (ITndQuoteRankFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ITndQuoteRankFromDB.class.getSimpleName(),
            TndQuoteRankFromDB.class.getName());
    }

    /**
     * Redis读取报价排名
     *
     */
    public static ITndQuoteRankFromRedis getTndQuoteRankFromRedis() {
        // Same lookup pattern, with TndQuoteRankFromRedis as the default implementation.
        return (ITndQuoteRankFromRedis) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ITndQuoteRankFromRedis.class.getSimpleName(),
            TndQuoteRankFromRedis.class.getName());
    }

    /**
     * 数据库刷新报价数据
     *
     */
    public static ITndQuoteRefreshFromDB getTndQuoteRefreshFromDB() {
        // Used by refreshRank when the tech scheme is "1".
        return (ITndQuoteRefreshFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
            ITndQuoteRefreshFromDB.class.getSimpleName(),
            TndQuoteRefreshFromDB.class.getName());
    }

    /**
     * Redis刷新报价数据
     *
     */
    public static ITndQuoteRefreshFromRedis getTndQuoteRefreshFromRedis() {
        // Used by refreshRank for every scheme other than "1".
        return (ITndQuoteRefreshFromRedis) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ITndQuoteRefreshFromRedis.class.getSimpleName(),
            TndQuoteRefreshFromRedis.class.getName());
    }

    /**
     * 投标单验证
     *
     */
    public static List<ITndQuoteVerify> getTndQuoteVerifys() {
        // 获取插件处理器
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuoteVerify.class.getSimpleName(), null);
    }

    /**
     * 从数据库中更新Redis
     *
     */
    public static ITndRedisUpdateFromDB getTndRedisUpdateFromDB() {
        // Used by initRedisCache to copy database data into Redis.
        return (ITndRedisUpdateFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ITndRedisUpdateFromDB.class.getSimpleName(),
            TndRedisUpdateFromDB.class.getName());
    }

    /**
     * 供应商不需要刷新获取报价数据
     *
     */
    public static ITndVieCDByRefresh getTndVieCDByRefresh() {
        // Backs the countdown refresh that reloads quote data without a page refresh.
        return (ITndVieCDByRefresh) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
            ITndVieCDByRefresh.class.getSimpleName(),
            TndVieCDByRefresh.class.getName());
    }

    /**
     * 供应商需要刷新获取报价数据
     *
     */
    public static ITndVieCDByTimeOut getTndVieCDByTimeOut() {
        // Backs the timeout refresh that reloads quote data through a page refresh.
        return (ITndVieCDByTimeOut) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ITndVieCDByTimeOut.class.getSimpleName(),
            TndVieCDByTimeOut.class.getName());
    }

    /**
     * 初始化上下文参数
     *
     */
    public static ITndVieInitContext getTndVieInitContext() {
        // Unlike the other getters this one calls getExtPluginInstance rather than
        // getExtPluginInstanceSingle.
        return (ITndVieInitContext) ExtPluginFactory.getInstance().getExtPluginInstance(ITndVieInitContext.class.getSimpleName(),
            TndVieInitContext.class.getName());
    }

    /**
     * 获取投标单动态数据初始化处理器
     *
     */
    public static List<ITndVieInitDynamic> getTndVieInitDynamics() {
        // 获取插件处理器
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndVieInitDynamic.class.getSimpleName(), null);
    }

    /**
     * 获取投标单静态数据初始化处理器
     *
     */
    public static List<ITndVieInitStatic> getTndVieInitStatics() {
        // 获取插件处理器
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndVieInitStatic.class.getSimpleName(), null);
    }

}
