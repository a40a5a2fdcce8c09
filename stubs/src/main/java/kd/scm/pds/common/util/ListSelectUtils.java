// Replacement of the shared library's ListSelectUtils: the single row selected in a list.
package kd.scm.pds.common.util;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.list.ListView;

public class ListSelectUtils {

    /** The selected row's id when exactly one row is selected, else 0. */
    public static long selectOne(IFormView view) {
        if (!(view instanceof ListView)) {
            return 0L;
        }
        List<Object> ids = ((ListView) view).getSelectedIds();
        return ids.size() == 1 ? PdsCommonUtils.object2Long(ids.get(0)) : 0L;
    }
}
