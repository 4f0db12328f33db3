// Stand-in for the host platform's entry type: the row type of an entry field.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    public EntryType(String name) {
        super(name);
    }
}
