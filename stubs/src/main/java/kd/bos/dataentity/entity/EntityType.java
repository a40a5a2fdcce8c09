// Stand-in for the host platform's entity type: the name of the entity (or entry) a data object belongs to.
package kd.bos.dataentity.entity;

public class EntityType {
    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
