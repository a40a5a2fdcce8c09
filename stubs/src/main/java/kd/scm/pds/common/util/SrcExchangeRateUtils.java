// Replacement of the shared library's exchange-rate helper: converts a quote row's prices to the local currency.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A quote row carries its currency ("currency"), the local currency ("loccurr") and the rate from the one to the
 * other ("exrate"). The precision is the value of the precision field on the currency concerned, else on the row
 * itself (e.g. a query alias "currency.priceprecision priceprecision"); with none, no rounding.
 */
public class SrcExchangeRateUtils {

    /** The row's value rounded at the row's precision (its own field, else its currency's). */
    public static BigDecimal calcValue(DynamicObject row, String field, String precisionField) {
        return round(row.getBigDecimal(field), precision(precisionField, row, row.getDynamicObject("currency")));
    }

    /** The row's value times its exchange rate, rounded at the local currency's precision. */
    public static BigDecimal calcLocalValue(DynamicObject row, String field, String precisionField) {
        BigDecimal value = row.getBigDecimal(field).multiply(rate(row));
        return round(value, precision(precisionField, row.getDynamicObject("loccurr"), row, row.getDynamicObject("currency")));
    }

    /** Appends "name;" to msg for a row whose currency differs from the local one and has no rate; each such currency once (cache keeps those reported). */
    public static void getExchangeRate(DynamicObject row, StringBuilder msg, Map<String, Object> cache) {
        long curr = row.getLong("currency.id");
        long loc = row.getLong("loccurr.id");
        boolean missing = curr != 0 && loc != 0 && curr != loc && row.getBigDecimal("exrate").signum() <= 0;
        if (missing && cache.put("exrate|" + curr + "|" + loc, Boolean.TRUE) == null) {
            String name = row.getString("currency.name");
            msg.append(name == null ? String.valueOf(curr) : name).append(';');
        }
    }

    /** 1 for the local currency itself; else the row's rate (0 when missing); 1 when the local currency is unknown and no rate is given. */
    private static BigDecimal rate(DynamicObject row) {
        long curr = row.getLong("currency.id");
        long loc = row.getLong("loccurr.id");
        BigDecimal exrate = row.getBigDecimal("exrate");
        if (curr != 0 && curr == loc) {
            return BigDecimal.ONE;
        }
        if (exrate.signum() > 0) {
            return exrate;
        }
        return curr == 0 || loc == 0 ? BigDecimal.ONE : BigDecimal.ZERO;
    }

    /** The first value of precisionField found on the given objects (nulls skipped), else -1. */
    private static int precision(String precisionField, DynamicObject... holders) {
        for (DynamicObject holder : holders) {
            if (holder != null && holder.get(precisionField) != null) {
                return holder.getInt(precisionField);
            }
        }
        return -1;
    }

    private static BigDecimal round(BigDecimal value, int precision) {
        return precision < 0 ? value : value.setScale(precision, RoundingMode.HALF_UP);
    }
}
