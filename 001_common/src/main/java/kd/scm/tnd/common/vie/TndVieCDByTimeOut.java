/*
 * Rebuilds bid dynamics, then refreshes the ranking unconditionally, whatever the bid status is.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;

/**
 * <p>超时时更新竞价动态及排名</p>
 *
 */
public class TndVieCDByTimeOut implements ITndVieCDByTimeOut {

	@Override
	public void process(PdsVieContext context) {
		TndVieFacade.initVieDynamic(context);
		
		TndVieFacade.refreshRank(context);
	}

}
