/*
 * Rebuilds the bid-dynamics display and re-ranks only while the bid status is BIDDING. It then
 * resets the view's auto-refresh using the context's refresh-times value.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * <p>刷新时更新竞价动态及排名</p>
 * 
 */
public class TndVieCDByRefresh implements ITndVieCDByRefresh {

	@Override
	public void process(PdsVieContext context) {
		TndVieFacade.initVieDynamic(context);
		
		//如果在竞价中，则刷新排名
		if(SrcVieStatusEnums.BIDDING.getValue().equals(context.getBidStatus())) {
			TndVieFacade.refreshRank(context);
		}
		
		PdsVieHelper.setAutoRefreshTimes(context.getView(), context.getTndRefreshTimes());
		
	}

}
