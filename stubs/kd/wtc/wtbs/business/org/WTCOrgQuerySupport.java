// Stand-in for the sibling application's organization queries, on the store's admin org versions
// (a company is an admin org too).
package kd.wtc.wtbs.business.org;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class WTCOrgQuerySupport {

    private static final WTCOrgQuerySupport INSTANCE = new WTCOrgQuerySupport();

    public static WTCOrgQuerySupport getInstance() {
        return INSTANCE;
    }

    /** The admin org versions of the business ids that overlap [startDate, endDate], by business id. */
    public Map<Long, List<DynamicObject>> queryAdminOrgVersionByTimePeriodToMap(Date startDate, Date endDate, List<Long> boIds) {
        return queryVersions("haos_adminorghr", startDate, endDate, boIds);
    }

    /**
     * The versions of an entity's business ids that overlap [startDate, endDate], by business id,
     * in start-date order. A row without a boid is its own business object.
     */
    public static Map<Long, List<DynamicObject>> queryVersions(String entity, Date startDate, Date endDate, List<Long> boIds) {
        return DataStore.rows(entity).stream()
                .filter(row -> boIds.contains(boId(row)))
                .filter(row -> row.getDate("bsed") == null || !row.getDate("bsed").after(endDate))
                .filter(row -> row.getDate("bsled") == null || !row.getDate("bsled").before(startDate))
                .sorted((a, b) -> a.getDate("bsed") == null || b.getDate("bsed") == null ? 0 : a.getDate("bsed").compareTo(b.getDate("bsed")))
                .collect(Collectors.groupingBy(WTCOrgQuerySupport::boId));
    }

    private static long boId(DynamicObject row) {
        long boId = row.getLong("boid");
        return boId == 0L ? row.getLong("id") : boId;
    }
}
