// Stand-in for the host platform's validator base: the bills to check, the operation key and the errors found.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private String operateKey;
    private final List<String> errorMessages = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity... dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    /**
     * The entity argument is ignored in this stub and only the text is kept, while the platform's
     * validator ties each error to its bill.
     */
    public void addErrorMessage(ExtendedDataEntity entity, String msg) {
        errorMessages.add(msg);
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
