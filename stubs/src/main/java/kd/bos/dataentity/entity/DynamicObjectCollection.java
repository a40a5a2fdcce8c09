// Stand-in for the host platform's entry collection: a list of data objects; rows added to an owned collection know their owner.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private final EntityType type;
    private final Object parent;

    public DynamicObjectCollection() {
        this(null, null, null);
    }

    public DynamicObjectCollection(EntityType type, Object parent, List<DynamicObject> items) {
        this.type = type;
        this.parent = parent;
        if (items != null) {
            for (DynamicObject item : items) {
                add(item);
            }
        }
    }

    @Override
    public boolean add(DynamicObject row) {
        link(row);
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        link(row);
        super.add(index, row);
    }

    // An entry row of an owned collection remembers its owner, so its references resolve through the entry path.
    private void link(DynamicObject row) {
        if (row != null && parent instanceof DynamicObject && type != null) {
            row.parent = (DynamicObject) parent;
            row.entryName = type.getName();
        }
    }
}
