// Replacement of the shared library's BillFormUtil: builds the show parameter that opens a bill page.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;

public class BillFormUtil {

    /** Custom parameters and close callback are optional (null). */
    public static BillShowParameter assembleShowBillFormParam(String formId, ShowType showType, OperationStatus status,
            long pkId, Map<String, Object> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setBillStatus(BillOperationStatus.valueOf(status.name()));
        parameter.getOpenStyle().setShowType(showType);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
