// Replacement of the shared library's ParamUtil: system parameters of an application, read from stored data.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ParamUtil {

    /** Parameters are bos_sysparameter rows: appid, key and value. Null when the parameter is not set. */
    public static Object getParamObj(String appId, String key) {
        QFilter filter = new QFilter("appid", "=", appId).and("key", "=", key);
        DynamicObject row = QueryServiceHelper.queryOne("bos_sysparameter", "value", filter.toArray());
        return row == null ? null : row.get("value");
    }
}
