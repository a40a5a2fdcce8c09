// Replacement of the shared library's SrmCommonUtil: primary key of a data object as a long.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrmCommonUtil {

    /** The object's id, 0 for a null object. */
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : PdsCommonUtils.object2Long(obj.getPkValue());
    }
}
