// Stand-in for the host platform's entity business event: the entity number and the keys of the bills concerned.
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {
    private final String entityNumber;
    private final List<String> businesskeys;

    public EntityEvent(String entityNumber, List<String> businesskeys) {
        this.entityNumber = entityNumber;
        this.businesskeys = businesskeys;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
