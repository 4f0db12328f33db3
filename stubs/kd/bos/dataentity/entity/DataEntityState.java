// Stand-in for the host platform's data entity state: an entity counts as loaded from the
// database when the store holds a row with its pk; the pk snapshots are kept but not read.
package kd.bos.dataentity.entity;

import kd.bos.orm.DataStore;

public class DataEntityState {

    private final DynamicObject owner;
    private PkSnapshotSet pkSnapshotSet;

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    public boolean getFromDatabase() {
        return DataStore.load(owner.getDataEntityType().getName(), owner.getPkValue()) != null;
    }

    public void setPkSnapshotSet(PkSnapshotSet pkSnapshotSet) {
        this.pkSnapshotSet = pkSnapshotSet;
    }
}
