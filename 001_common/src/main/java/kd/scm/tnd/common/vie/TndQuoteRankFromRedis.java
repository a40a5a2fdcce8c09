/*
 * Follows the same two-step flow as the database variant, but getData loads quotes from the Redis
 * cache and rankData uses the Redis ranking helper, both working on the context.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteRank;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * Description: 报价数据排名Redis
 */
public class TndQuoteRankFromRedis implements ITndQuoteRankFromRedis{

    @Override
    public IPdsQuoteRank getData(PdsVieContext context) {
        PdsVieHelper.getQuoteDataFromRedis(context);
        return this;
    }

    @Override
    public void rankData(PdsVieContext context) {
        PdsVieHelper.rankQuoteDataRedis(context);
    }
}
