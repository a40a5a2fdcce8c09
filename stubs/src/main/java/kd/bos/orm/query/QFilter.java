// Stand-in for the host platform's query filter: one condition with and/or conditions chained left to right, evaluated for real.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String field;
    private final String cp;
    private final Object value;
    // Chained conditions: {Boolean isAnd, QFilter}, applied in order: ((this or b) and c).
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String field, String compare, Object value) {
        this.field = field;
        this.cp = compare;
        this.value = value;
    }

    public QFilter and(String field, String compare, Object value) {
        return and(new QFilter(field, compare, value));
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            chain.add(new Object[] {Boolean.TRUE, other});
        }
        return this;
    }

    public QFilter or(String field, String compare, Object value) {
        return or(new QFilter(field, compare, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            chain.add(new Object[] {Boolean.FALSE, other});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Stub-only: whether a row (values by field or dotted path) satisfies this filter. */
    public boolean test(DynamicObject row) {
        boolean result = matches(row.get(field));
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(row);
            result = (Boolean) link[0] ? result && next : result || next;
        }
        return result;
    }

    /** Stub-only: every field named by this filter and its chained conditions. */
    public List<String> getFields() {
        List<String> fields = new ArrayList<>();
        fields.add(field);
        for (Object[] link : chain) {
            fields.addAll(((QFilter) link[1]).getFields());
        }
        return fields;
    }

    /**
     * In this stub, conditions are evaluated in Java against the row's values, while the platform
     * turns filters into database queries.
     */
    private boolean matches(Object v) {
        v = plain(v);
        switch (cp.trim().toLowerCase()) {
            case "=":
                return compare(v, value) == 0;
            case "!=":
            case "<>":
                return compare(v, value) != 0;
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "is null":
                return v == null || v.toString().trim().isEmpty();
            case "is not null":
                return v != null && !v.toString().trim().isEmpty();
            case "like":
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return v != null && Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v.toString()).matches();
            case "match":
                return v != null && value != null && v.toString().toLowerCase().contains(value.toString().toLowerCase());
            default:
                throw new IllegalArgumentException("Unsupported compare: " + cp);
        }
    }

    private boolean in(Object v) {
        for (Object item : values()) {
            if (compare(v, item) == 0) {
                return true;
            }
        }
        return false;
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
            return items;
        }
        return Collections.singletonList(value);
    }

    /**
     * Stub-only: orders two stored or filter values, nulls first. Booleans (also "1"/"0"/"true") compare as
     * booleans, dates as dates, numbers and numeric text as numbers, anything else as text.
     */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof Date || b instanceof Date) {
            Long x = time(a);
            Long y = time(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof Character ? v.toString() : v;
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        BigDecimal n = number(v);
        return n != null ? n.signum() != 0 : "true".equalsIgnoreCase(v.toString().trim());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        String s = v.toString().trim();
        return (v instanceof Number || s.matches("-?\\d+(\\.\\d+)?")) ? new BigDecimal(s) : null;
    }

    private static Long time(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(v.toString().trim()).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    @Override
    public String toString() {
        Object shown = value instanceof String ? "'" + value + "'" : value != null && value.getClass().isArray()
            ? values().toString() : value;
        String text = field + " " + cp + " " + shown;
        for (Object[] link : chain) {
            text = "(" + text + ") " + ((Boolean) link[0] ? "AND" : "OR") + " (" + link[1] + ")";
        }
        return text;
    }
}
