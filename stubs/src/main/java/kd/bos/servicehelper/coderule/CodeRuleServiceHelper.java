// Stand-in for the host platform's code-rule service: bill numbers from a counter per entity.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    /** The next number of the entity, e.g. "TND_QUOTEBILL-000001". */
    public static String getNumber(String entity, DynamicObject obj, String orgId) {
        long next = COUNTERS.computeIfAbsent(entity, k -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%06d", entity.toUpperCase(), next);
    }
}
