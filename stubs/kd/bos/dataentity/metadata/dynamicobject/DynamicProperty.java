// Stand-in for the host platform's field property, built from an entity metadata file
// (src/main/resources/metadata/<entity>.json): key, display name, type, referenced entity,
// combo items, whether it must be filled ("mustinput"), and for an entry field the entry's own type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String displayName;
    private final String type;
    private final String refEntity;
    private DynamicObjectType itemType;
    private boolean mustInput;

    public DynamicProperty(String name, String displayName, String type, String refEntity) {
        this.name = name;
        this.displayName = displayName == null ? name : displayName;
        this.type = type == null ? "text" : type;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(displayName);
    }

    /** text, combo, date, long, int, decimal, boolean, ref or entry */
    public String getType() {
        return type;
    }

    /** The entity that a ref field points at. */
    public String getRefEntity() {
        return refEntity;
    }

    /** Whether the form requires the field to be filled. */
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The type of an entry field's rows. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }
}
