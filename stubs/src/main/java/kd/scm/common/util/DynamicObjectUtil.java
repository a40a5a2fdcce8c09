// Replacement of the shared library's DynamicObjectUtil: the fields of data objects, entities and entry grids.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** An entity's fields are its declared ones (the platform's metadata, for the few entities written before any is stored) and those its stored objects hold. */
public class DynamicObjectUtil {

    // quote records of the online bidding hall: the fields copied from the hall row and read back by the hall
    private static final List<String> VIE_DETAIL_FIELDS = Arrays.asList("project", "supplier", "suppliertype", "purlist",
            "turns", "vieturns", "bidcount", "entrystatus", "currency", "loccurr", "exratetable", "exratedate", "exrate",
            "price", "taxprice", "taxitem", "taxrate", "amount", "taxamount", "locprice", "loctaxprice", "locamount",
            "loctaxamount", "vieratio", "viediffer", "quotation", "quotedate");

    /** The object's fields and those of the stored objects of its entity. */
    public static List<String> getDynamicAllProperties(DynamicObject obj) {
        Set<String> fields = entityFields(obj.getDataEntityType().getName(), false);
        for (Map.Entry<String, Object> value : obj.getValueMap().entrySet()) {
            if (!(value.getValue() instanceof DynamicObjectCollection)) {
                fields.add(value.getKey());
            }
        }
        return new ArrayList<>(fields);
    }

    /** The field's id in each row. */
    public static List<Long> col2ListId(DynamicObjectCollection rows, String field) {
        List<Long> ids = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            ids.add(row.getLong(field));
        }
        return ids;
    }

    /** The fields shown as the grid's columns. */
    public static List<String> getContainerProperties(EntryGrid grid) {
        return new ArrayList<>(grid.getColumnKeys());
    }

    /** Select list of the entity's header fields, with its entry fields ("entry.field") when withEntry. */
    public static String getSelectfields(String entity, boolean withEntry) {
        return String.join(",", entityFields(entity, withEntry));
    }

    private static Set<String> entityFields(String entity, boolean withEntry) {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        fields.addAll("src_vie_detailf7".equals(entity) ? VIE_DETAIL_FIELDS : Collections.<String>emptyList());
        for (DynamicObject obj : BusinessDataServiceHelper.load(entity, "id", new QFilter[0])) {
            for (Map.Entry<String, Object> value : obj.getValueMap().entrySet()) {
                if (!(value.getValue() instanceof DynamicObjectCollection)) {
                    fields.add(value.getKey());
                } else if (withEntry) {
                    for (DynamicObject row : (DynamicObjectCollection) value.getValue()) {
                        for (String field : row.getValueMap().keySet()) {
                            fields.add(value.getKey() + "." + field);
                        }
                    }
                }
            }
        }
        return fields;
    }
}
