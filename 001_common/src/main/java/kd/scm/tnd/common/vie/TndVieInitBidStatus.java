/*
 * Dynamic init step that shows the current round status and stores its raw value in bidstatusval.
 * It toggles the action buttons: submit, import and export appear only while bidding, and close
 * appears only while evaluating or paused.
 */
package kd.scm.tnd.common.vie;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;

public class TndVieInitBidStatus implements ITndVieInitDynamic {

	@Override
	public void process(PdsVieContext context) {
		String bidStatus = context.getBidStatus();
		SrcVieStatusEnums vieStatusEnums = SrcVieStatusEnums.getEnums(bidStatus);
		Label bidStatusLable = (Label) context.getView().getControl("bidstatus");
		bidStatusLable.setText(MessageFormat.format(ResManager.loadKDString("当前状态：{0}", "TndVieInitBidStatus_0", "scm-tnd-common", new Object[0]), vieStatusEnums.getName()));
		context.getView().getModel().setValue("bidstatusval", bidStatus);
		// In any status other than BIDDING the supplier cannot submit, import or export.
		if (vieStatusEnums.equals(SrcVieStatusEnums.BIDDING))
			context.getView().setVisible(Boolean.TRUE, new String[] { "submit", "import", "export" });
		else {
			context.getView().setVisible(Boolean.FALSE, new String[] { "submit", "import", "export" });
		}

		// Close is offered only in EVALUATING or PAUSED; every other status hides it.
		if ((vieStatusEnums.equals(SrcVieStatusEnums.EVALUATING)) || (vieStatusEnums.equals(SrcVieStatusEnums.PAUSED)))
			context.getView().setVisible(Boolean.TRUE, new String[] { "close" });
		else
			context.getView().setVisible(Boolean.FALSE, new String[] { "close" });
	}

}
