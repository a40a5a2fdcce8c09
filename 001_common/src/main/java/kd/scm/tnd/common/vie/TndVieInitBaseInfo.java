/*
 * Static init step that sets the header label to the bid name plus the initiating organisation's
 * name, and copies the context's local currency id into the settCurrency field.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.scm.pds.common.vie.PdsVieContext;

public class TndVieInitBaseInfo implements ITndVieInitStatic {

	@Override
	public void process(PdsVieContext context) {
		String bidName = context.getBidName();
		Label titleLable = (Label) context.getView().getControl("title");
		DynamicObject org = context.getVieBillObj().getDynamicObject("org");
		// With no org on the bill, the bracketed initiator part is shown empty rather than
		// failing.
		titleLable.setText(String.format(ResManager.loadKDString("%1$s （发起方：%2$s）", "TndVieInitBaseInfo_0", "scm-tnd-common", new Object[0]), bidName, (org == null ? "" : org.getString("name"))));

		context.getView().getModel().setValue("settCurrency", context.getLocCurrencyId());
	}

}
