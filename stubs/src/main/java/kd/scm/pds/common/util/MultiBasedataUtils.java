// Replacement of the shared library's MultiBasedataUtils: ids held by a multi-select base data field.
package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class MultiBasedataUtils {

    /** The field's rows each name one base data object in "fbasedataid". */
    public static Set<Long> getBasedataIdSet(DynamicObject obj, String field) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : obj.getDynamicObjectCollection(field)) {
            long id = PdsCommonUtils.object2Long(row.get("fbasedataid"));
            if (id != 0) {
                ids.add(id);
            }
        }
        return ids;
    }
}
