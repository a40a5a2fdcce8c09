// Replacement of the shared library's PdsObjectPools: a process-wide pool of cached objects by key.
package kd.scm.pds.common.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdsObjectPools {

    private static final Map<String, Object> POOL = new ConcurrentHashMap<>();

    /** The cached object, null when none. */
    public static Object getInstance(String key) {
        return POOL.get(key);
    }

    /** Caches the object; a null value removes the key. */
    public static void putInstance(String key, Object value) {
        if (value == null) {
            POOL.remove(key);
        } else {
            POOL.put(key, value);
        }
    }

    /** Stub-only: empties the pool (cached objects outlive a cleared store). */
    public static void clear() {
        POOL.clear();
    }
}
