// Stand-in for the host platform's data loading service, reading the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** The object with that id (references loaded), or null. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return MemoryStore.load(entity, pk);
    }

    /** The first object passing the filters, or null. The whole object is loaded, whatever the select fields. */
    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        DynamicObject[] objs = load(entity, selectFields, filters);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return load(entity, selectFields, filters, null);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.load(entity, filters, orderBy);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }
}
