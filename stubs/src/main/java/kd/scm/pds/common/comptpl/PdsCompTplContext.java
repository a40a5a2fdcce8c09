// Replacement of the shared library's PdsCompTplContext: the form event a template service handles, and the form's view.
package kd.scm.pds.common.comptpl;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public class PdsCompTplContext {
    private IFormView view;
    private BeforeDoOperationEventArgs beforeDoOperationEventArgs;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public BeforeDoOperationEventArgs getBeforeDoOperationEventArgs() {
        return beforeDoOperationEventArgs;
    }

    public void setBeforeDoOperationEventArgs(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        this.beforeDoOperationEventArgs = beforeDoOperationEventArgs;
    }
}
