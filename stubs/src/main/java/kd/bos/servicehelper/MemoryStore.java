// Stand-in for the host platform's database (stub-only): in-memory tables behind the load, query and save helpers.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Saved objects are kept as copies whose references are ids. Which entity a field refers to is kept in a
 * registry: declared with registerReference, or learnt when an object is saved holding a DynamicObject in
 * that field. Loading re-reads references from the store by id.
 */
public class MemoryStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    // "entity|field" (entry fields as "entryname.field") -> referenced entity
    private static final Map<String, String> REFERENCES = new HashMap<>();
    private static long lastId = 100000L;

    /** Empties the store: data, references and the id counter. */
    public static synchronized void clear() {
        TABLES.clear();
        REFERENCES.clear();
        lastId = 100000L;
    }

    /** Declares that field (or "entryname.field") of entity refers to refEntity. */
    public static synchronized void registerReference(String entity, String field, String refEntity) {
        REFERENCES.put(entity + "|" + field, refEntity);
    }

    /** The entity that field (or "entryname.field") of entity refers to, or null when unknown. */
    public static synchronized String getReference(String entity, String field) {
        return REFERENCES.get(entity + "|" + field);
    }

    /** Stores copies of the objects; objects and entry rows without an id get a new one, written back. */
    public static synchronized Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            String entity = obj.getDataEntityType().getName();
            DynamicObject copy = stored(entity, "", obj);
            TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put((Long) copy.getPkValue(), copy);
        }
        return objs;
    }

    static synchronized DynamicObject load(String entity, Object pk) {
        return loaded(entity, id(pk), new HashMap<>());
    }

    static synchronized DynamicObject[] load(String entity, QFilter[] filters, String orderBy) {
        Map<DynamicObject, Boolean> bills = new IdentityHashMap<>();
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject[] view : select(entity, Collections.<String>emptyList(), filters, orderBy)) {
            if (bills.put(view[0], Boolean.TRUE) == null) {
                result.add(view[0]);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** Flat rows keyed by alias or by the path as written; literals ('' remark) give their text. */
    static synchronized List<DynamicObject> query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> items = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String item : selectFields == null ? new String[0] : selectFields.split(",")) {
            String[] tokens = item.trim().split("\\s+");
            if (!tokens[0].isEmpty() && !"*".equals(tokens[0])) {
                items.add(new String[] {tokens[0], tokens[tokens.length - 1]});
                paths.add(tokens[0]);
            }
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject[] view : select(entity, paths, filters, orderBy)) {
            DynamicObject row = new DynamicObject(entity);
            if (items.isEmpty()) {
                for (Map.Entry<String, Object> e : view[0].getValueMap().entrySet()) {
                    if (!(e.getValue() instanceof DynamicObjectCollection)) {
                        row.getValueMap().put(e.getKey(), plain(e.getValue()));
                    }
                }
            }
            for (String[] item : items) {
                boolean literal = item[0].startsWith("'") && item[0].length() > 1;
                Object value = literal ? item[0].substring(1, item[0].length() - 1) : plain(view[1].get(item[0]));
                row.getValueMap().put(item[1], value);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * {bill, view} pairs that pass the filters, ordered. When a select path starts with an entry of the
     * entity, there is one view per entry row (the view holds that row under the entry name); a bill without
     * rows gives one view with no row. A view passes when the filters hold for any one row of each other
     * entry or multi-select field they name.
     */
    private static List<DynamicObject[]> select(String entity, List<String> paths, QFilter[] filters, String orderBy) {
        Map<String, DynamicObject> cache = new HashMap<>();
        List<DynamicObject> bills = new ArrayList<>();
        for (Long id : TABLES.getOrDefault(entity, Collections.<Long, DynamicObject>emptyMap()).keySet()) {
            bills.add(loaded(entity, id, cache));
        }
        List<String> all = new ArrayList<>(paths);
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                all.addAll(filter.getFields());
            }
        }
        String entry = null;
        List<String> multi = new ArrayList<>();
        for (String path : all) {
            int dot = path.indexOf('.');
            for (DynamicObject bill : bills) {
                if (dot > 0 && bill.getValueMap().get(path.substring(0, dot)) instanceof DynamicObjectCollection
                        && !multi.contains(path.substring(0, dot))) {
                    multi.add(path.substring(0, dot));
                    entry = entry == null && paths.contains(path) ? path.substring(0, dot) : entry;
                }
            }
        }
        List<DynamicObject[]> views = new ArrayList<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject row : rows(bill, entry)) {
                // the view's rows of the other entry and multi-select fields: one combination after another
                List<DynamicObject> combinations = Collections.singletonList(bill);
                for (String name : multi) {
                    List<DynamicObject> next = new ArrayList<>();
                    for (DynamicObject combination : combinations) {
                        for (DynamicObject other : name.equals(entry) ? Collections.singletonList(row) : rows(bill, name)) {
                            DynamicObject view = new DynamicObject(entity);
                            view.getValueMap().putAll(combination.getValueMap());
                            view.getValueMap().put(name, other);
                            next.add(view);
                        }
                    }
                    combinations = next;
                }
                for (DynamicObject view : combinations) {
                    if (passes(view, filters)) {
                        views.add(new DynamicObject[] {bill, view});
                        break;
                    }
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject[]> order = (a, b) -> 0;
            for (String spec : orderBy.split(",")) {
                String[] tokens = spec.trim().split("\\s+");
                Comparator<DynamicObject[]> by = (a, b) -> QFilter.compare(a[1].get(tokens[0]), b[1].get(tokens[0]));
                order = order.thenComparing(tokens.length > 1 && "desc".equalsIgnoreCase(tokens[1]) ? by.reversed() : by);
            }
            views.sort(order);
        }
        return views;
    }

    // The rows of the bill's entry, or one null row when it has none (or no entry is named).
    private static List<DynamicObject> rows(DynamicObject bill, String entry) {
        Object rows = entry == null ? null : bill.getValueMap().get(entry);
        return rows instanceof DynamicObjectCollection && !((DynamicObjectCollection) rows).isEmpty()
                ? (DynamicObjectCollection) rows : Collections.<DynamicObject>singletonList(null);
    }

    private static boolean passes(DynamicObject view, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(view)) {
                return false;
            }
        }
        return true;
    }

    // Copy for the store: entry rows copied, references replaced by their ids (and learnt), ids assigned.
    private static DynamicObject stored(String entity, String path, DynamicObject src) {
        long id = id(src.getPkValue());
        if (id == 0) {
            id = ++lastId;
            src.set("id", id);
        } else {
            lastId = Math.max(lastId, id);
        }
        DynamicObject copy = new DynamicObject(src.getDataEntityType().getName());
        for (Map.Entry<String, Object> e : src.getValueMap().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(stored(entity, path + e.getKey() + ".", row));
                }
                continue;
            }
            if (v instanceof DynamicObject) {
                REFERENCES.put(entity + "|" + path + e.getKey(), ((DynamicObject) v).getDataEntityType().getName());
                v = ((DynamicObject) v).getPkValue();
            }
            copy.getValueMap().put(e.getKey(), v);
        }
        copy.getValueMap().put("id", id);
        return copy;
    }

    // Fresh copy of a stored object with its references loaded; one copy per object within a call.
    private static DynamicObject loaded(String entity, long id, Map<String, DynamicObject> cache) {
        String key = entity + "#" + id;
        DynamicObject stored = TABLES.getOrDefault(entity, Collections.<Long, DynamicObject>emptyMap()).get(id);
        if (cache.containsKey(key) || stored == null) {
            return cache.get(key);
        }
        DynamicObject copy = new DynamicObject(entity);
        cache.put(key, copy);
        fill(entity, "", stored, copy, cache);
        return copy;
    }

    private static void fill(String entity, String path, DynamicObject from, DynamicObject to, Map<String, DynamicObject> cache) {
        for (Map.Entry<String, Object> e : from.getValueMap().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject copy = new DynamicObject(row.getDataEntityType().getName());
                    rows.add(copy);
                    fill(entity, path + e.getKey() + ".", row, copy, cache);
                }
                continue;
            }
            String refEntity = REFERENCES.get(entity + "|" + path + e.getKey());
            long refId = refEntity == null ? 0 : id(v);
            if (refId != 0) {
                DynamicObject ref = loaded(refEntity, refId, cache);
                if (ref == null) {
                    ref = new DynamicObject(refEntity);
                    ref.set("id", refId);
                }
                v = ref;
            }
            to.getValueMap().put(e.getKey(), v);
        }
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObjectCollection) {
            return null;
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static long id(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = v == null ? "" : v.toString().trim();
        return s.matches("-?\\d+") ? Long.parseLong(s) : 0L;
    }
}
