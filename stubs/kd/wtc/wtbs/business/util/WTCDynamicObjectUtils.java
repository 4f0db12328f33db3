// Stand-in for the sibling base-services application's data entity helpers, on the store.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** The id of the base data that a field (or dotted path) refers to; 0 when it is empty. */
    public static long getBaseDataId(DynamicObject dy, String key) {
        return dy == null ? 0L : DataStore.toLong(dy.get(key));
    }

    /** The stored row of the entity with that id, or null. */
    public static DynamicObject getDy(String entityName, long id) {
        return DataStore.load(entityName, id);
    }
}
