// Replacement of the shared library's TemplateUtil: a bill template's components and their data.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A bill lists its template's components in the entry "tplentry", one component key per row in
 * "tmp_component" (text, or a component object with its "number"). A component's data is an object of the entity named by the key whose "parentid" is the
 * bill's id (or whose own id is the bill's id).
 */
public class TemplateUtil {

    /** The component's data for the bill, with its entries; null when there is none. */
    public static DynamicObject getCompData(DynamicObject bill, String compKey) {
        if (bill == null) {
            return null;
        }
        QFilter filter = getComponentQfilter(String.valueOf(bill.getPkValue()), bill.getDataEntityType().getName(), compKey);
        DynamicObject head = BusinessDataServiceHelper.loadSingle(compKey, "id", filter.toArray());
        return head == null ? null : BusinessDataServiceHelper.loadSingle(head.getPkValue(), compKey);
    }

    /** The bill's component keys in template order; none for a null bill. */
    public static List<String> getCompKeyListByTplEntry(DynamicObject bill) {
        List<String> keys = new ArrayList<>();
        if (bill == null) {
            return keys;
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("tplentry")) {
            DynamicObject comp = row.getDynamicObject("tmp_component");
            String key = comp != null && comp.getString("number") != null ? comp.getString("number")
                    : row.getString("tmp_component");
            if (key != null && !key.trim().isEmpty() && !keys.contains(key.trim())) {
                keys.add(key.trim());
            }
        }
        return keys;
    }

    /** Selects a component's data of a bill (the component entity is the key, so entity and key are not in it). */
    public static QFilter getComponentQfilter(String billId, String entity, String compKey) {
        return new QFilter("parentid", "=", billId).or("id", "=", PdsCommonUtils.object2Long(billId));
    }

    /**
     * Fills the view's entry (entryKey, blank for "entryentity") with the entity's rows matching the filter,
     * every field but the excluded ones.
     */
    public static void loadCompEntryData(IFormView view, String entity, QFilter filter, Set<String> excludeFields,
            String entryKey) {
        String entry = entryKey == null || entryKey.trim().isEmpty() ? "entryentity" : entryKey;
        TableValueSetter values = new TableValueSetter();
        int index = 0;
        for (DynamicObject row : QueryServiceHelper.query(entity, "*", filter.toArray())) {
            for (Map.Entry<String, Object> field : row.getValueMap().entrySet()) {
                if (excludeFields == null || !excludeFields.contains(field.getKey())) {
                    values.set(field.getKey(), field.getValue(), index);
                }
            }
            index++;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        model.deleteEntryData(entry);
        if (index > 0) {
            model.batchCreateNewEntryRow(entry, values);
        }
        view.updateView(entry);
    }
}
