// Stand-in for the host platform's main entity type: the fields of an entity metadata file and
// the operation plug-ins that the form designer binds to each operation key.
package kd.bos.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

    private final JSONObject metadata;

    public MainEntityType(String name, JSONObject metadata) {
        super(name);
        this.metadata = metadata;
    }

    /** The entity's metadata file as read, for the keys that only some entities carry. */
    public JSONObject getMetadata() {
        return metadata;
    }

    /** Every declared field by key. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().forEach(property -> fields.put(property.getName(), property));
        return fields;
    }

    /** The entity itself and its entry types, by name. */
    public Map<String, DynamicObjectType> getAllEntities() {
        Map<String, DynamicObjectType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        getProperties().forEach(property -> {
            DynamicObjectType itemType = ((DynamicProperty) property).getItemType();
            if (itemType != null) {
                entities.put(itemType.getName(), itemType);
            }
        });
        return entities;
    }

    /** The plug-in classes bound to an operation key, in their order. */
    public List<String> getOperationPlugins(String operationKey) {
        JSONObject operations = metadata.getJSONObject("operations");
        if (operations == null || !operations.containsKey(operationKey)) {
            return Collections.emptyList();
        }
        return operations.getJSONArray(operationKey).toJavaList(String.class);
    }
}
