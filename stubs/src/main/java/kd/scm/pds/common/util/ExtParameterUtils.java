// Replacement of the shared library's ExtParameterUtils: extended parameters kept on a configuration object.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ExtParameterUtils {

    /** The parameter is the field named key of the stored object; the default when the object or value is missing. */
    public static Object getExtParameterValueById(String entity, long id, String key, Object defaultValue) {
        DynamicObject obj = id == 0 ? null : BusinessDataServiceHelper.loadSingle(id, entity);
        Object value = obj == null ? null : obj.get(key);
        return value == null ? defaultValue : value;
    }

    /** true, a non-zero number, "1" or "true"; anything else is false. */
    public static boolean convertToBoolen(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = value == null ? "" : value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }
}
