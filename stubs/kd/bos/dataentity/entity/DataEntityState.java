// Stand-in for the host platform's data entity state: the fields set on an entity since it was
// created or loaded (a reference field also reports its "<name>_id" property).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityState {

    private final DynamicObjectType type;
    private final Set<String> changed = new LinkedHashSet<>();

    DataEntityState(DynamicObjectType type) {
        this.type = type;
    }

    void setChanged(String name) {
        changed.add(name);
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> properties = new ArrayList<>();
        for (String name : changed) {
            DynamicProperty property = type.getProperty(name);
            properties.add(property != null ? property : new DynamicProperty(name, null, null, null));
            if (property != null && "ref".equals(property.getType())) {
                properties.add(new DynamicProperty(name + "_id", null, "long", null));
            }
        }
        return properties;
    }
}
