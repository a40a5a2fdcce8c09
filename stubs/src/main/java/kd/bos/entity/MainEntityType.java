// Stand-in for the host platform's main entity metadata: the display name comes from the store entity "bos_entityobject".
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityType;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    /** The "name" of the bos_entityobject row whose "number" is this entity; the entity number when absent. */
    public LocaleString getDisplayName() {
        DynamicObject row = QueryServiceHelper.queryOne("bos_entityobject", "name", new QFilter("number", "=", getName()).toArray());
        String name = row == null ? null : row.getString("name");
        return new LocaleString(name == null || name.trim().isEmpty() ? getName() : name);
    }
}
