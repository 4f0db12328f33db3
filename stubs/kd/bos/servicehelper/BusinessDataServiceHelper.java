// Stand-in for the host platform's business data service: fills reference fields from the store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

public class BusinessDataServiceHelper {

    /** Replaces each reference of the entities by the stored row it points at. */
    public static void loadRefence(Object[] dataEntities, DynamicObjectType type) {
        for (Object dataEntity : dataEntities) {
            DataStore.resolve((DynamicObject) dataEntity, 2);
        }
    }
}
