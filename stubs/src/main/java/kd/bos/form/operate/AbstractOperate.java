// Stand-in for the host platform's form operation: the source of an operation event, with its key.
package kd.bos.form.operate;

public class AbstractOperate {
    private final String operateKey;

    public AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
