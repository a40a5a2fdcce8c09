// Replacement of the shared library's OpenFormUtils: opens a page by handing its show parameter to the view.
package kd.scm.pds.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** Custom parameters, list filter and close callback may be null. */
public class OpenFormUtils {

    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack closeCallBack) {
        show(view, new FormShowParameter(), formId, showType, params, closeCallBack);
    }

    public static void openListPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            QFilter filter, CloseCallBack closeCallBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFilter(filter);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    /** A null or 0 primary key opens a new bill. */
    public static void openBillPage(IFormView view, String formId, Object pk, BillOperationStatus status,
            ShowType showType, Map<String, Object> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pk == null ? null : PdsCommonUtils.object2Long(pk));
        parameter.setBillStatus(status);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    private static void show(IFormView view, FormShowParameter parameter, String formId, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
