// Stand-in for the host platform's list filter event: the filters a list plug-in adds to.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final List<QFilter> qFilters;

    public SetFilterEvent(List<QFilter> qFilters) {
        this.qFilters = new ArrayList<>(qFilters);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
