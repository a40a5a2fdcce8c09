// Replacement of the shared library's IExtFilterPlugin: a list filter extension giving its filter as a map.
package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IExtFilterPlugin<T> {

    String QFILTER = "qfilter";
    String SQL = "sql";

    Map<String, Object> getQFilter(T context);

    /** The filter under "qfilter" and the SQL text under "sql"; either may be null. */
    default Map<String, Object> getQFilterMap(QFilter filter, StringBuilder sql) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(QFILTER, filter);
        map.put(SQL, sql == null ? null : sql.toString());
        return map;
    }
}
