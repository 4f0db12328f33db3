// Stand-in for the sibling application's time-line service: saves segments (startdate to
// enddate, both included) of one attendance file time line to the store; stored segments of the
// same file that the new one covers are cut back, split or removed.
package kd.wtc.wtbs.business.timeline;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCTimeLineService {

    private static final WTCTimeLineService INSTANCE = new WTCTimeLineService();

    public static WTCTimeLineService getInstance() {
        return INSTANCE;
    }

    /** Saves the segments on the time line of the entity (a schedule page). */
    public void saveTimeSegment(String entity, DynamicObject[] segments) {
        for (DynamicObject segment : segments) {
            long fileBoId = DataStore.toLong(segment.get("attfileid"));
            Date start = segment.getDate("startdate");
            Date end = endOf(segment);
            for (DynamicObject exist : DataStore.rows(entity)) {
                Date existStart = exist.getDate("startdate");
                Date existEnd = endOf(exist);
                if (DataStore.toLong(exist.get("attfileid")) != fileBoId || exist.getLong("id") == segment.getLong("id")
                        || existStart.after(end) || existEnd.before(start)) {
                    continue;
                }
                if (existEnd.after(end)) {
                    DynamicObject tail = exist.copy();
                    tail.set("id", 0L);
                    tail.set("startdate", HRDateTimeUtils.addDay(end, 1L));
                    DataStore.save(entity, tail);
                }
                if (existStart.before(start)) {
                    exist.set("enddate", HRDateTimeUtils.addDay(start, -1L));
                    DataStore.save(entity, exist);
                } else {
                    DataStore.delete(entity, exist.getPkValue());
                }
            }
            DataStore.save(entity, segment);
        }
    }

    private static Date endOf(DynamicObject segment) {
        Date end = segment.getDate("enddate");
        return end == null ? WTCDateUtils.getMaxEndDate() : end;
    }
}
