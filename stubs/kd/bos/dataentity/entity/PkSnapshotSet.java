// Stand-in for the host platform's set of pk snapshots of one entity.
package kd.bos.dataentity.entity;

import java.util.List;

public class PkSnapshotSet {

    public List<PkSnapshot> Snapshots;
}
