// Replacement of the shared library's PdsCompConfigUtil: a template component's field configuration.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PdsCompConfigUtil {

    /**
     * A component's configuration is a pds_compconfig object with "compkey"; its entry (named entryKey) lists
     * each field in "property" with flags such as "iswriteback". Gives the properties whose flag equals flag,
     * null when the component has no configuration.
     */
    public static List<String> getPros(DynamicObject bill, String compKey, String entryKey, String flagField,
            boolean flag) {
        DynamicObject head = BusinessDataServiceHelper.loadSingle("pds_compconfig", "id",
                new QFilter("compkey", "=", compKey).toArray());
        if (head == null) {
            return null;
        }
        DynamicObject config = BusinessDataServiceHelper.loadSingle(head.getPkValue(), "pds_compconfig");
        List<String> properties = new ArrayList<>();
        for (DynamicObject row : config.getDynamicObjectCollection(entryKey)) {
            if (row.getBoolean(flagField) == flag) {
                properties.add(row.getString("property"));
            }
        }
        return properties;
    }
}
