// Stand-in for the host platform's combo field: a field property with the items that the entity
// metadata file lists under "items" (value to display name).
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {

    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, String displayName, Map<String, Object> items) {
        super(name, displayName, "combo", null);
        items.keySet().forEach(value -> comboItems.add(new ValueMapItem(value)));
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
