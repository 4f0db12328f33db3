// Stand-in for the host platform's entry collection: the rows of an entry field, typed by the
// entry's DynamicObjectType.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType dynamicObjectType;

    public DynamicObjectCollection() {
        this(new DynamicObjectType("entryentity"), null);
    }

    /** The parent entity is accepted as the platform's callers pass it; the stand-in keeps none. */
    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    /** A new row of this entry's type, added at the end. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(dynamicObjectType);
        add(row);
        return row;
    }
}
