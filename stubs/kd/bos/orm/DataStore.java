// Stand-in for the host platform's database: an in-memory store, entity name to rows by pk.
// Rows go in and come out as copies; a reference field of a loaded row is filled from the
// referenced entity's stored row when there is one.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;

public final class DataStore {

    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();

    private DataStore() {
    }

    public static synchronized void clear() {
        tables = new LinkedHashMap<>();
    }

    /** Entity names that hold rows, in the order they were first written. */
    public static synchronized List<String> entities() {
        return new ArrayList<>(tables.keySet());
    }

    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        tables.getOrDefault(entity, Map.of()).values().forEach(row -> rows.add(resolve(row.copy(), 2)));
        return rows;
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject row = pk == null ? null : tables.getOrDefault(entity, Map.of()).get(toLong(pk));
        return row == null ? null : resolve(row.copy(), 2);
    }

    /** Writes the row (a new id when it has none, and for entry rows too) and returns its pk. */
    public static synchronized Object save(String entity, DynamicObject row) {
        assignIds(row);
        tables.computeIfAbsent(entity, key -> new LinkedHashMap<>()).put(toLong(row.getPkValue()), row.copy());
        return row.getPkValue();
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return tables.getOrDefault(entity, Map.of()).remove(toLong(pk)) != null;
    }

    /** A copy of the whole store, to put back with restore() when a transaction fails. */
    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    /** Fills the reference fields of a row from the stored rows they point at. */
    public static synchronized DynamicObject resolve(DynamicObject row, int depth) {
        if (depth <= 0) {
            return row;
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String refEntity = ((DynamicProperty) property).getRefEntity();
            Object value = row.getValues().get(property.getName());
            if (refEntity != null && value instanceof DynamicObject) {
                DynamicObject stored = tables.getOrDefault(refEntity, Map.of()).get(toLong(((DynamicObject) value).getPkValue()));
                if (stored != null) {
                    row.getValues().put(property.getName(), resolve(stored.copy(), depth - 1));
                }
            } else if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(entry -> resolve(entry, depth));
            }
        }
        return row;
    }

    private static void assignIds(DynamicObject row) {
        if (toLong(row.getPkValue()) == 0L) {
            row.set("id", DB.genGlobalLongId());
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }

    public static long toLong(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk == null || pk.toString().isEmpty() ? 0L : Long.parseLong(pk.toString());
    }
}
