// Stand-in for the host platform's property changed event: the changed field and its changes per row.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    private final Property property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String propName, ChangeData... changes) {
        this.property = new Property(propName);
        this.changeSet = changes;
    }

    public Property getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    public static class Property {
        private final String name;

        public Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
