// Stand-in for the host platform's form data model: reads and writes a data object's header values and entry rows.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public abstract class AbstractFormDataModel implements IDataModel {
    private final DynamicObject data;
    /** Fields declared (setEntryOf) as living in an entry: field -> entry. */
    private final Map<String, String> entryOfField = new HashMap<>();
    /** Current row per entry. */
    private final Map<String, Integer> currentRows = new HashMap<>();
    private String currentEntry;
    private boolean initializing;
    private boolean dataChanged;

    protected AbstractFormDataModel(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        currentEntry = entry;
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        currentEntry = entry;
        return currentRow(entry);
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentEntry = entry;
        currentRows.put(entry, row);
    }

    /** Declares that field {@code field} lives in the rows of entry {@code entry}. */
    public void setEntryOf(String field, String entry) {
        entryOfField.put(field, entry);
    }

    /** Header value, or the value in the current row when the key is declared an entry field. */
    @Override
    public Object getValue(String key) {
        String entry = entryOfField.get(key);
        return entry == null ? data.get(key) : getValue(key, currentRow(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? data.get(key) : data.getDynamicObjectCollection(entry).get(row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOfField.get(key);
        if (entry == null) {
            data.set(key, value);
            markChanged();
        } else {
            setValue(key, value, currentRow(entry));
        }
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            data.set(key, value);
        } else {
            data.getDynamicObjectCollection(entry).get(row).set(key, value);
        }
        markChanged();
    }

    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        currentRows.put(entry, 0);
        markChanged();
    }

    public void batchCreateNewEntryRow(String entry, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        for (int i = 0; i < values.getCount(); i++) {
            DynamicObject row = new DynamicObject(entry);
            values.getRow(i).forEach(row::set);
            rows.add(row);
        }
        markChanged();
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    private void markChanged() {
        if (!initializing) {
            dataChanged = true;
        }
    }

    private int currentRow(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    /**
     * The entry whose rows hold {@code key}: declared (setEntryOf), else the entry collection of the data with a row
     * holding it, else the entry last used, else the data's first entry collection; null when the data has none.
     */
    private String entryOf(String key) {
        String entry = entryOfField.get(key);
        if (entry != null) {
            return entry;
        }
        String first = null;
        for (Map.Entry<String, Object> value : data.getValueMap().entrySet()) {
            if (value.getValue() instanceof DynamicObjectCollection) {
                first = first == null ? value.getKey() : first;
                for (DynamicObject row : (DynamicObjectCollection) value.getValue()) {
                    if (row.getValueMap().containsKey(key)) {
                        return value.getKey();
                    }
                }
            }
        }
        return currentEntry != null ? currentEntry : first;
    }
}
