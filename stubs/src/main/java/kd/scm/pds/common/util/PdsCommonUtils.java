// Replacement of the shared library's PdsCommonUtils: id conversion, list splitting, selected keys, price fields and saving.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PdsCommonUtils {

    /** A number, numeric text or data object (its id) as a long; null or blank gives 0. */
    public static long object2Long(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    /** Consecutive sublists of at most size elements. */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }

    /** The list's selected primary keys under "billid" (List of Long). */
    public static Map<String, Object> getSelectPrimaryKeysMap(IFormView view) {
        List<Long> ids = new ArrayList<>();
        if (view instanceof ListView) {
            for (Object pk : ((ListView) view).getSelectedIds()) {
                ids.add(object2Long(pk));
            }
        }
        Map<String, Object> map = new HashMap<>(2);
        map.put("billid", ids);
        return map;
    }

    /**
     * Shows the price field the supplier enters and hides its counterpart: amounts for decision type "2", else
     * unit prices; untaxed for tax type "2", else tax-inclusive. mustInput marks the entered column must-input.
     */
    public static void setPriceProByTaxType(String taxType, String decisionType, IFormView view, boolean mustInput) {
        boolean byAmount = "2".equals(decisionType);
        boolean untaxed = "2".equals(taxType);
        String entered = byAmount ? (untaxed ? "amount" : "taxamount") : (untaxed ? "price" : "taxprice");
        String other = byAmount ? (untaxed ? "taxamount" : "amount") : (untaxed ? "taxprice" : "price");
        view.setVisible(Boolean.TRUE, entered);
        view.setVisible(Boolean.FALSE, other);
        EntryGrid grid = view.getControl("entryentity");
        if (grid != null) {
            grid.setMustInput(entered, mustInput);
        }
    }

    public static void saveDynamicObjects(DynamicObject... objs) {
        if (objs != null && objs.length > 0) {
            SaveServiceHelper.save(objs);
        }
    }
}
