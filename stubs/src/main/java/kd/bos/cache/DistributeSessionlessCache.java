// Stand-in for the host platform's distributed cache: plain values and hashes (maps merged on put) kept in memory.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    public Object get(String key) {
        return data.get(key);
    }

    /** A copy of the hash stored under key, or null. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getAll(String key) {
        Object v = data.get(key);
        return v instanceof Map ? new HashMap<>((Map<String, String>) v) : null;
    }

    public void put(String key, String value) {
        data.put(key, value);
    }

    /** Adds the entries to the hash stored under key. */
    @SuppressWarnings("unchecked")
    public void put(String key, Map<String, String> value) {
        data.compute(key, (k, old) -> {
            Map<String, String> hash = old instanceof Map ? (Map<String, String>) old : new ConcurrentHashMap<>();
            hash.putAll(value);
            return hash;
        });
    }
}
