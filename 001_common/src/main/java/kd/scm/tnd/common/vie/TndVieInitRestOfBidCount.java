/*
 * Refreshes the remaining bid count in the bidding context by delegating to PdsVieHelper.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndVieInitRestOfBidCount implements ITndVieInitDynamic {
    @Override
    public void process(PdsVieContext context) {
        PdsVieHelper.setRestofBidCount(context);
    }
}
