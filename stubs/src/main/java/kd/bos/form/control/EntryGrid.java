// Stand-in for the host platform's entry grid control: its columns, selected rows, column properties and must-input columns.
package kd.bos.form.control;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class EntryGrid {
    private final String key;
    private final List<String> columnKeys;
    private final TreeSet<Integer> selectedRows = new TreeSet<>();
    private final Map<String, Object> columnProperties = new HashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();

    /** Stub-only: the columns' field keys may be given (the platform knows them from the form's metadata). */
    public EntryGrid(String key, String... columnKeys) {
        this.key = key;
        this.columnKeys = Arrays.asList(columnKeys);
    }

    /** Stub-only: the columns' field keys, as built. */
    public List<String> getColumnKeys() {
        return columnKeys;
    }

    public String getKey() {
        return key;
    }

    public void selectRows(int row, boolean selected) {
        if (selected) {
            selectedRows.add(row);
        } else {
            selectedRows.remove(row);
        }
    }

    public int[] getSelectRows() {
        return selectedRows.stream().mapToInt(Integer::intValue).toArray();
    }

    public void setColumnProperty(String column, String property, Object value) {
        columnProperties.put(column + "." + property, value);
    }

    public Object getColumnProperty(String column, String property) {
        return columnProperties.get(column + "." + property);
    }

    public void setMustInput(String column, boolean must) {
        mustInput.put(column, must);
    }

    public boolean isMustInput(String column) {
        return Boolean.TRUE.equals(mustInput.get(column));
    }
}
