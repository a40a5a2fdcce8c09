// Stand-in for the host platform's query service: flat rows from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntityType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    /**
     * In this stub the rows come from the in-memory MemoryStore rather than the platform's
     * database, with references flattened to their ids.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return new DynamicObjectCollection(new EntityType(entity), null, MemoryStore.query(entity, selectFields, filters, orderBy));
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return queryOne(entity, "id", filters) != null;
    }

    public static boolean exists(String entity, Object pk) {
        return exists(entity, new QFilter("id", "=", pk).toArray());
    }
}
