// Stand-in for the host platform's dynamic entity type: a name and the properties that the
// entity metadata file declares. Fields that the file does not declare may still be set.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The table alias; the stand-in's tables are named after their entity. */
    public String getAlias() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String key) {
        return (DynamicProperty) properties.get(key);
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }
}
