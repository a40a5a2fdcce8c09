// Stand-in for the host platform's form view: holds the page's model, controls and cache, and records what plug-ins did.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public class FormView implements IFormView {
    private final String entityId;
    private final IDataModel model;
    private final FormShowParameter showParameter = new FormShowParameter();
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Object> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, OperationResult> operationResults = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private IFormView parentView;

    public FormView(String entityId, IDataModel model) {
        this.entityId = entityId;
        this.model = model;
        showParameter.setFormId(entityId);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void addControl(String key, Object control) {
        controls.put(key, control);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /**
     * This stub only records the message for getMessages, while the platform's view shows it to
     * the user.
     */
    @Override
    public void showMessage(String msg) {
        messages.add(msg);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void showTipNotification(String msg) {
        tipNotifications.add(msg);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    /**
     * This stub only records the parameter, while the platform's view opens the page it names.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    @Override
    public OperationResult invokeOperation(String opKey) {
        // This stub runs nothing: it records the key and returns the result preset with
        // setOperationResult, or a new empty one, while the platform's view carries out the
        // operation.
        invokedOperations.add(opKey);
        OperationResult result = operationResults.get(opKey);
        return result != null ? result : new OperationResult();
    }

    public void setOperationResult(String opKey, OperationResult result) {
        operationResults.put(opKey, result);
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }
}
