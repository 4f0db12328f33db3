// Stand-in for the sibling application's job queries, on the store's job versions.
package kd.wtc.wtbs.business.person;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;

public class WTCJobQuerySupport {

    private static final WTCJobQuerySupport INSTANCE = new WTCJobQuerySupport();

    public static WTCJobQuerySupport getInstance() {
        return INSTANCE;
    }

    /** The job versions of the business ids that overlap [startDate, endDate], by business id. */
    public Map<Long, List<DynamicObject>> getJobVersionChangeInfoByEventId(Date startDate, Date endDate, List<Long> boIds) {
        return WTCOrgQuerySupport.queryVersions("hbjm_jobhr", startDate, endDate, boIds);
    }
}
