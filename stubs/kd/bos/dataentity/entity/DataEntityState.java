// Stand-in for the host platform's data entity state: the fields set on an entity since it was
// created or loaded (a reference field also reports its "<name>_id" property). An entity counts as
// loaded from the database when the store holds a row with its pk; pk snapshots are accepted, not kept.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;

public class DataEntityState {

    private final DynamicObject owner;
    private final Set<String> changed = new LinkedHashSet<>();

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    public boolean getFromDatabase() {
        return DataStore.load(owner.getDataEntityType().getName(), owner.getPkValue()) != null;
    }

    public void setPkSnapshotSet(PkSnapshotSet pkSnapshotSet) {
    }

    void setChanged(String name) {
        changed.add(name);
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> properties = new ArrayList<>();
        for (String name : changed) {
            DynamicProperty property = owner.getDataEntityType().getProperty(name);
            properties.add(property != null ? property : new DynamicProperty(name, null, null, null));
            if (property != null && "ref".equals(property.getType())) {
                properties.add(new DynamicProperty(name + "_id", null, "long", null));
            }
        }
        return properties;
    }
}
