// Stand-in for the host platform's entry collection: the rows of an entry field, typed by the
// entry's DynamicObjectType.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType dynamicObjectType;
    private Object parent;

    public DynamicObjectCollection() {
        this(new DynamicObjectType("entryentity"), null);
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.dynamicObjectType = dynamicObjectType;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent, Collection<DynamicObject> rows) {
        this(dynamicObjectType, parent);
        addAll(rows);
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    /** A new row of this entry's type, added at the end. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(dynamicObjectType);
        add(row);
        return row;
    }
}
