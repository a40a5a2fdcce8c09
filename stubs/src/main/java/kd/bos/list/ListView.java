// Stand-in for the host platform's list view: a form view with selected rows.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.FormView;

public class ListView extends FormView {
    private final List<Object> selectedIds = new ArrayList<>();

    public ListView(String entityId) {
        super(entityId, null);
    }

    public void setSelectedIds(Object... pks) {
        selectedIds.clear();
        selectedIds.addAll(Arrays.asList(pks));
    }

    public List<Object> getSelectedIds() {
        return selectedIds;
    }
}
