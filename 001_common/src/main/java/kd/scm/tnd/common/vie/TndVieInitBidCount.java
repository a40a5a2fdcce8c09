/*
 * Dynamic init step that only asks PdsVieHelper to set the bid count on the context.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndVieInitBidCount implements ITndVieInitDynamic {

	@Override
	public void process(PdsVieContext context) {
		PdsVieHelper.setBidCount(context);
	}

}
