// Replacement of the shared library's SrcValidatorData: the bill a check runs on and the result it gives (success by default).
package kd.scm.pds.common.validator;

import kd.bos.dataentity.entity.DynamicObject;

public class SrcValidatorData {
    private DynamicObject billObj;
    private String operation;
    private String bizObject;
    private boolean succed = true;
    private String message;

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /** The business object (entity) the check runs for. */
    public String getBizObject() {
        return bizObject;
    }

    public void setBizObject(String bizObject) {
        this.bizObject = bizObject;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
