// Stand-in for the host platform's ORM utilities: copies a data object with its entry rows.
package kd.bos.dataentity.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class OrmUtils {
    /** A copy of the object and its entry rows (references are shared); clearPrimaryKeyValue drops every "id". */
    public static Object clone(DynamicObject o, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject copy = new DynamicObject(o.getDataEntityType().getName());
        for (Map.Entry<String, Object> e : o.getValueMap().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    rows.add((DynamicObject) clone(row, onlyDbProperty, clearPrimaryKeyValue));
                }
            } else {
                copy.getValueMap().put(e.getKey(), e.getValue());
            }
        }
        if (clearPrimaryKeyValue) {
            copy.getValueMap().remove("id");
        }
        return copy;
    }
}
