// Replacement of the shared library's PdsCompTplServiceImpl: base of a bill template's service, bound to the bill's form view.
package kd.scm.pds.common.comptpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.scm.pds.common.util.TemplateUtil;

public class PdsCompTplServiceImpl {
    private IFormView view;

    /** Stub-only: binds the service to the bill's view (the platform does it before any call). */
    public void setView(IFormView view) {
        this.view = view;
    }

    /** Takes the view of the event's context, when it carries one. */
    protected void initParam(PdsCompTplContext context) {
        if (context.getView() != null) {
            view = context.getView();
        }
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    /** Runs before a form operation; the base only takes the context's view. */
    public void beforeDoOperation(PdsCompTplContext context) {
        initParam(context);
    }

    /** What a component is opened with: its key, the bill's form and the bill's id. */
    public Map<String, Object> getCompParams(String compKey) {
        Map<String, Object> params = new HashMap<>(8);
        params.put("compkey", compKey);
        params.put("entityid", view.getEntityId());
        params.put("billid", getModel().getDataEntity().getPkValue());
        return params;
    }

    /** The base shows every component of the template. */
    public boolean isShowComponent(String compKey) {
        return true;
    }

    /** The components attached to the bill: its template's component keys. */
    public List<String> getAttachCompKeyList() {
        return TemplateUtil.getCompKeyListByTplEntry(getModel().getDataEntity());
    }

    /** Runs a form operation of the bill; true when it succeeds. */
    public boolean doOperation(String opKey) {
        return view.invokeOperation(opKey).isSuccess();
    }
}
