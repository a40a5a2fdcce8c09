/*
 * Loads quote data from the database into the PdsVieContext through PdsVieHelper and ranks it
 * there; getData returns this so rankData can be chained after it.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteRank;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * Description: 报价数据排名DB
 */
public class TndQuoteRankFromDB implements ITndQuoteRankFromDB{

    @Override
    public IPdsQuoteRank getData(PdsVieContext context) {
        PdsVieHelper.getQuoteDataFromDB(context);
        return this;
    }

    @Override
    public void rankData(PdsVieContext context) {
        PdsVieHelper.rankQuoteData(context);
    }
}
