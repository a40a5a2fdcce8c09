// Stand-in for the host platform's save service: writes into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        return MemoryStore.save(objs);
    }
}
