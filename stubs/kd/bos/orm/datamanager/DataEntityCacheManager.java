// Stand-in for the host platform's entity data cache: the stand-in's store keeps no cache, so
// there is nothing to remove.
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {

    public DataEntityCacheManager(IDataEntityType dataEntityType) {
    }

    /** Removes the cached rows of the entity type. */
    public void removeByDt() {
    }
}
