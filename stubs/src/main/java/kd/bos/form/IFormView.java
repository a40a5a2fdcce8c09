// Stand-in for the host platform's form view interface: what plug-ins ask of an open page.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {
    IDataModel getModel();

    <T> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showMessage(String msg);

    void showTipNotification(String msg);

    String getEntityId();

    void showForm(FormShowParameter parameter);

    FormShowParameter getFormShowParameter();

    void updateView(String key);

    OperationResult invokeOperation(String opKey);

    IFormView getParentView();

    IPageCache getPageCache();
}
