/*
 * Fills the remaining-time state of the bidding context by delegating to PdsVieHelper.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndVieInitRemainTime implements ITndVieInitDynamic {
    @Override
    public void process(PdsVieContext context) {
        PdsVieHelper.setRestOfTime(context);
    }
}
