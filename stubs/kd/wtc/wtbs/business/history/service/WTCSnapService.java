// Replacement for the sibling base-services application's history snapshot service: each saved
// row gets a snapshot row in the history entity, a copy of its fields under a new id, with boid
// pointing at the row and the snapshot time.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class WTCSnapService {

    public static void snapHisSave(MainEntityType hisEntityType, HRBaseServiceHelper hisHelper, List<DynamicObject> rows) {
        DynamicObjectCollection snaps = new DynamicObjectCollection(hisEntityType, null);
        Date now = new Date();
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0L) {
                row.set("id", DB.genGlobalLongId());
            }
            DynamicObject snap = snaps.addNew();
            HRDynamicObjectUtils.copy(row, snap, Set.of("id"));
            snap.set("boid", row.getLong("id"));
            snap.set("snaptime", now);
        }
        hisHelper.save(snaps);
    }
}
