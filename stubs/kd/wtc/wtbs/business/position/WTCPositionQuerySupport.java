// Stand-in for the sibling application's position queries, on the store's position versions.
package kd.wtc.wtbs.business.position;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;

public class WTCPositionQuerySupport {

    private static final WTCPositionQuerySupport INSTANCE = new WTCPositionQuerySupport();

    public static WTCPositionQuerySupport getInstance() {
        return INSTANCE;
    }

    /** The position versions of the business ids that overlap [startDate, endDate], by business id. */
    public Map<Long, List<DynamicObject>> queryPositionHisVersion(Date startDate, Date endDate, List<Long> boIds, String selectFields) {
        return WTCOrgQuerySupport.queryVersions("hbpm_positionhr", startDate, endDate, boIds);
    }
}
