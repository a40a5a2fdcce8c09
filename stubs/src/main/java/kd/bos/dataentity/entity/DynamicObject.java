// Stand-in for the host platform's data object: named values of an entity, read and written by name or dotted path.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;

/**
 * Keeps values in a plain name-to-value map under a type that carries only the entity name; unlike
 * the platform, whose entity type declares its properties, any name can be written here, and
 * reading a name never set gives null (or 0, false or ZERO from the typed getters) instead of an
 * error.
 */
public class DynamicObject {
    private final EntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    // Owner object and entry name of an entry row (set by DynamicObjectCollection).
    DynamicObject parent;
    String entryName;

    public DynamicObject(String entityName) {
        this.type = new EntityType(entityName);
    }

    public EntityType getDataEntityType() {
        return type;
    }

    public EntityType getDynamicObjectType() {
        return type;
    }

    /** Stub-only: the values as held, by name (read and written by the in-memory store). */
    public Map<String, Object> getValueMap() {
        return values;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        if (id == null) {
            return 0L;
        }
        return id instanceof Number ? (Object) ((Number) id).longValue() : id;
    }

    /** The value under the exact name; otherwise a dotted path walks through references and the first entry row. */
    public Object get(String prop) {
        int dot = prop.indexOf('.');
        if (dot < 0 || values.containsKey(prop)) {
            return values.get(prop);
        }
        DynamicObject next = child(prop.substring(0, dot));
        return next == null ? null : next.get(prop.substring(dot + 1));
    }

    public void set(String prop, Object value) {
        int dot = prop.indexOf('.');
        if (dot > 0 && !values.containsKey(prop)) {
            Object head = values.get(prop.substring(0, dot));
            DynamicObject next = head instanceof DynamicObject ? (DynamicObject) head : null;
            if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
                next = ((DynamicObjectCollection) head).get(0);
            }
            if (next != null) {
                next.set(prop.substring(dot + 1), value);
                return;
            }
        }
        if (prop.endsWith("_id") && !values.containsKey(prop)) {
            // "field_id" sets the reference field by its id
            values.put(prop.substring(0, prop.length() - 3), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            return;
        }
        values.put(prop, value);
    }

    public String getString(String prop) {
        Object v = get(prop);
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String prop) {
        BigDecimal d = decimal(get(prop));
        return d == null ? 0L : d.longValue();
    }

    public int getInt(String prop) {
        BigDecimal d = decimal(get(prop));
        return d == null ? 0 : d.intValue();
    }

    public BigDecimal getBigDecimal(String prop) {
        BigDecimal d = decimal(get(prop));
        return d == null ? BigDecimal.ZERO : d;
    }

    public boolean getBoolean(String prop) {
        Object v = get(prop);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v == null ? "" : v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public Date getDate(String prop) {
        Object v = get(prop);
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * The referenced object. A value held as an id reads back as the object loaded from the store (the
     * referenced entity comes from the store's reference registry); an id the store cannot find gives an
     * object holding only "id". An empty id (null, 0, "") gives null.
     */
    public DynamicObject getDynamicObject(String prop) {
        int dot = prop.indexOf('.');
        if (dot > 0 && !values.containsKey(prop)) {
            DynamicObject next = child(prop.substring(0, dot));
            return next == null ? null : next.getDynamicObject(prop.substring(dot + 1));
        }
        Object v = values.get(prop);
        if (!isId(v)) {
            return v instanceof String ? null : (DynamicObject) v;
        }
        long id = new BigDecimal(v.toString().trim()).longValue();
        if (id == 0) {
            return null;
        }
        String path = prop;
        DynamicObject root = this;
        while (root.parent != null) {
            path = root.entryName + "." + path;
            root = root.parent;
        }
        String refEntity = MemoryStore.getReference(root.type.getName(), path);
        DynamicObject ref = refEntity == null ? null : BusinessDataServiceHelper.loadSingle(id, refEntity);
        if (ref == null) {
            ref = new DynamicObject(refEntity == null ? prop : refEntity);
            ref.values.put("id", id);
        }
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        Object v = values.get(prop);
        if (v == null) {
            v = new DynamicObjectCollection(new EntityType(prop), this, null);
            values.put(prop, v);
        }
        return (DynamicObjectCollection) v;
    }

    // The object one step along a path: a reference, or the first row of an entry.
    private DynamicObject child(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) v;
            return rows.isEmpty() ? null : rows.get(0);
        }
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        return isId(v) ? getDynamicObject(name) : null;
    }

    private static boolean isId(Object v) {
        return v instanceof Number || v instanceof String && ((String) v).trim().matches("-?\\d+");
    }

    private static BigDecimal decimal(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return "true".equalsIgnoreCase(s) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(s);
    }
}
