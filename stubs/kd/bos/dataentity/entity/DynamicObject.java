// Stand-in for the host platform's data entity: a map of field values typed by a
// DynamicObjectType. A reference field holds a DynamicObject, an entry field a
// DynamicObjectCollection; a dotted key ("employee.id") follows references.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {

    private final DynamicObjectType dataEntityType;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState;

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
        this.dataEntityState = new DataEntityState(this);
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** The field values, in the order they were set. */
    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || dataEntityType.getProperties().containsKey(name);
    }

    /**
     * Here a key that is neither set nor declared gives null, whereas the platform's DynamicObject
     * throws for a property its type lacks.
     */
    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            if (!values.containsKey(key)) {
                DynamicProperty property = dataEntityType.getProperty(key);
                if (property != null && property.getItemType() != null) {
                    return getDynamicObjectCollection(key);
                }
            }
            return values.get(key);
        }
        Object head = get(key.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            head = rows.isEmpty() ? null : rows.get(0);
        }
        return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
    }

    /**
     * Here any key is stored, declared or not, whereas the platform's DynamicObject throws for a
     * property its type lacks.
     */
    public void set(String key, Object value) {
        int dot = key.indexOf('.');
        if (dot >= 0 && get(key.substring(0, dot)) instanceof DynamicObject) {
            ((DynamicObject) get(key.substring(0, dot))).set(key.substring(dot + 1), value);
            return;
        }
        values.put(key, value);
        dataEntityState.setChanged(key);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String key) {
        Object value = get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? null : pk.toString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value.toString();
    }

    public LocaleString getLocaleString(String key) {
        return new LocaleString(getString(key));
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String key) {
        Object value = get(key);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException(key + ": " + value, e);
        }
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String key) {
        Object value = get(key);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /**
     * For an undeclared key this creates and keeps an empty collection, where the platform's
     * DynamicObject throws.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = key.indexOf('.') < 0 ? values.get(key) : get(key);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicProperty property = dataEntityType.getProperty(key);
        DynamicObjectType rowType = property != null && property.getItemType() != null
                ? property.getItemType() : new DynamicObjectType(key);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, this);
        values.put(key, rows);
        return rows;
    }

    /** A deep copy: entry rows are copied, references are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                rows.forEach(row -> copied.add(row.copy()));
                value = copied;
            }
            copy.values.put(key, value);
        });
        return copy;
    }

    @Override
    public String toString() {
        return dataEntityType.getName() + values;
    }
}
