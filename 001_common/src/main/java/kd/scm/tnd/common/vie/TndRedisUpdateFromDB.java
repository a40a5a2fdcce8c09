/*
 * Refreshes the Redis bid data from the database as a chain of calls that each return this.
 * getData loads quote data into the context through PdsVieHelper, handleData passes it on
 * unchanged, and updateRedis writes the context to Redis.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsRedisUpdate;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * <p>从数据库更新Redis</p>
 * 
 */
public class TndRedisUpdateFromDB implements ITndRedisUpdateFromDB {

	@Override
	public IPdsRedisUpdate getData(PdsVieContext context) {
		PdsVieHelper.getQuoteDataFromDB(context);
		return this;
	}

	@Override
	public IPdsRedisUpdate handleData(PdsVieContext context) {
		return this;
	}

	@Override
	public void updateRedis(PdsVieContext context) {
		PdsVieHelper.updateRedis(context);
	}
	
}
