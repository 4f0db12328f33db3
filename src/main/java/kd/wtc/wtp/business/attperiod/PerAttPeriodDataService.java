/*
 * Rebuilds person attendance period rows (wtp_perattperiod) for attendance files. It deletes the
 * files' rows, then for each effective version of a non-discarded file (or its current row) and
 * each cycle entry that overlaps the version's dates, saves a row with the clipped dates. In async
 * mode, or when a cycle changes, it only records job rows (wtp_perattperiodjob) for later.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 人员考勤期间数据：按考勤档案的生效版本（考勤周期、生效日期）、考勤周期的期间分录和考勤状态，
 * 重建每人每个考勤期间的数据（wtp_perattperiod），异步时只登记任务数据（wtp_perattperiodjob）。
 */
public final class PerAttPeriodDataService {

    private static final PerAttPeriodDataService INSTANCE = new PerAttPeriodDataService();

    /**
     * The helpers are static and shared by all calls. Each one is bound to one entity.
     */
    private static final HRBaseServiceHelper PER_PERIOD_HELPER = new HRBaseServiceHelper("wtp_perattperiod");
    private static final HRBaseServiceHelper JOB_HELPER = new HRBaseServiceHelper("wtp_perattperiodjob");
    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");
    private static final HRBaseServiceHelper PERIOD_HELPER = new HRBaseServiceHelper("wtp_attperiod");
    private static final HRBaseServiceHelper STATE_HELPER = new HRBaseServiceHelper("wtp_attstateinfo");

    private PerAttPeriodDataService() {
    }

    public static PerAttPeriodDataService getInstance() {
        return INSTANCE;
    }

    /**
     * 考勤周期变更后登记定时任务数据，由任务重建使用这些周期的人员考勤期间
     *
     * @param attPeriodIds 考勤周期id
     */
    public void saveJobDataForAttPeriodUpdate(List<Long> attPeriodIds) {
        // One job row is written per cycle id. Passing 0 as the person leaves the job's employee
        // empty.
        attPeriodIds.forEach(periodId -> saveJob("attperiodid", periodId, 0L));
    }

    /**
     * 同步重建人员考勤期间
     *
     * @param fileBoIdAndPersonIdMap key=档案boid，value=人员id
     */
    public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdAndPersonIdMap) {
        processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap, false, false);
    }

    /**
     * @param fileBoIdAndPersonIdMap key=档案boid，value=人员id
     * @param async    true 只登记任务数据
     * @param isDelete true 只删除这些档案的人员考勤期间
     */
    public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdAndPersonIdMap, boolean async, boolean isDelete) {
        process(null, fileBoIdAndPersonIdMap, async, isDelete);
    }

    /**
     * @param dataSource 数据来源（导入为"4"，排班导入为"3"，界面为null）
     * @param fileBoIdAndPersonIdMap key=档案boid，value=人员id
     * @param async true 只登记任务数据
     */
    public void processPerAttPeriod(String dataSource, Map<Long, Long> fileBoIdAndPersonIdMap, boolean async) {
        process(dataSource, fileBoIdAndPersonIdMap, async, false);
    }

    /** 同步重建，dataSource 同上 */
    public void processPerAttPeriod(String dataSource, Map<Long, Long> fileBoIdAndPersonIdMap) {
        process(dataSource, fileBoIdAndPersonIdMap, false, false);
    }

    private void process(String dataSource, Map<Long, Long> fileBoIdAndPersonIdMap, boolean async, boolean isDelete) {
        // With a null or empty map nothing is written, not even the delete.
        if (WTCCollections.isEmpty(fileBoIdAndPersonIdMap)) {
            return;
        }
        if (async) {
            // Async mode writes one job per file, with its boid and person, and leaves the
            // existing rows untouched.
            fileBoIdAndPersonIdMap.forEach((boId, personId) -> saveJob("fileboid", boId, personId));
            return;
        }
        Set<Long> boIds = fileBoIdAndPersonIdMap.keySet();
        // Every existing row of these files is deleted before the rebuild. Files that now yield no
        // rows therefore end up with none.
        PER_PERIOD_HELPER.deleteByFilter(new QFilter[]{new QFilter("fileboid", "in", boIds)});
        if (isDelete) {
            return;
        }
        // 未废弃档案的生效版本；没有版本行的档案取其当前行
        DynamicObject[] fileDys = FILE_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("boid", "in", boIds), new QFilter("usablestatus", "!=", "-1")});
        // Non-current rows with datastatus "1" are the versions used, grouped by boid.
        Map<Long, List<DynamicObject>> versionMap = Arrays.stream(fileDys)
                .filter(dy -> Boolean.FALSE.equals(dy.get("iscurrentversion")) && "1".equals(dy.getString("datastatus")))
                .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // A null iscurrentversion counts as current. putIfAbsent adds a current row only for files
        // that have no version rows.
        Arrays.stream(fileDys).filter(dy -> !Boolean.FALSE.equals(dy.get("iscurrentversion")))
                .forEach(dy -> versionMap.putIfAbsent(dy.getLong("boid"), List.of(dy)));
        List<DynamicObject> versions = versionMap.values().stream().flatMap(List::stream).collect(Collectors.toList());
        Set<Long> periodIds = versions.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "period")).collect(Collectors.toSet());
        // If a cycle id repeats, the first loaded record is kept.
        Map<Long, DynamicObject> periodMap = Arrays.stream(PERIOD_HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", periodIds)})).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (a, b) -> a));
        // State rows without allowreaccounttime are dropped. For each file the first remaining
        // time is kept.
        Map<Long, Date> reAccountMap = Arrays.stream(STATE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("fileboid", "in", boIds)}))
                .filter(dy -> dy.getDate("allowreaccounttime") != null)
                .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"), dy -> dy.getDate("allowreaccounttime"), (a, b) -> a));
        List<DynamicObject> saveList = new ArrayList<>();
        for (DynamicObject version : versions) {
            DynamicObject period = periodMap.get(WTCDynamicObjectUtils.getBaseDataId(version, "period"));
            // The used range is where bsed to bsled meets startdate to enddate. A missing bound on
            // one side uses the other side's bound. For example, bsed on day 5 and startdate on
            // day 1 give a start of day 5.
            Date start = latest(version.getDate("bsed"), version.getDate("startdate"));
            Date end = earliest(version.getDate("bsled"), version.getDate("enddate"));
            // Versions with no loaded cycle, or an empty or inverted range, produce no rows.
            if (period == null || start == null || end == null || start.after(end)) {
                continue;
            }
            long boId = version.getLong("boid");
            for (DynamicObject entry : period.getDynamicObjectCollection("attperiodentry")) {
                Date begin = entry.getDate("begindate");
                Date entryEnd = entry.getDate("enddate");
                // Only cycle entries with both dates that share at least one day with the
                // version's range produce a row.
                if (begin == null || entryEnd == null || !WTCDateUtils.hasIntersectionLCRC(begin, entryEnd, start, end)) {
                    continue;
                }
                DynamicObject row = PER_PERIOD_HELPER.generateEmptyDynamicObject();
                // The person comes from the input map by boid.
                row.set("employee", ref("hrpi_employee", fileBoIdAndPersonIdMap.get(boId)));
                row.set("fileboid", boId);
                row.set("attfilevid", version.getLong("id"));
                row.set("attperiod", ref("wtp_attperiod", period.getLong("id")));
                row.set("periodentryid", entry.getLong("id"));
                row.set("periodname", entry.getString("periodname"));
                row.set("begindate", begin);
                row.set("enddate", entryEnd);
                // The per-person dates are the entry clipped to the version's range. For example,
                // entry days 1 to 30 with the version starting on day 10 give per dates from day
                // 10 to day 30.
                row.set("perbegindate", WTCDateUtils.getMaxDate(begin, start));
                row.set("perenddate", WTCDateUtils.getMinDate(entryEnd, end));
                // Stays null when the file has no re-account time.
                row.set("allowreaccounttime", reAccountMap.get(boId));
                row.set("datasource", dataSource);
                saveList.add(row);
            }
        }
        // Rows are saved ordered by file and then by clipped start date.
        saveList.sort(Comparator.comparing((DynamicObject dy) -> dy.getLong("fileboid")).thenComparing(dy -> dy.getDate("perbegindate")));
        PER_PERIOD_HELPER.save(saveList.toArray(new DynamicObject[0]));
    }

    private static void saveJob(String key, long id, long personId) {
        DynamicObject job = JOB_HELPER.generateEmptyDynamicObject();
        job.set(key, id);
        // A person id of 0 leaves the employee empty. New jobs start with status "0" and the
        // current time.
        job.set("employee", personId == 0L ? null : ref("hrpi_employee", personId));
        job.set("jobstatus", "0");
        job.set("createtime", new Date());
        // Each job is saved on its own as it is built.
        JOB_HELPER.saveOne(job);
    }

    private static DynamicObject ref(String entityName, Long id) {
        // Builds an unloaded reference that carries only the id.
        DynamicObject dy = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        dy.set("id", id);
        return dy;
    }

    private static Date latest(Date first, Date second) {
        // A null-tolerant maximum: if one date is null the other is returned, and if both are null
        // the result is null.
        return first == null ? second : second == null ? first : WTCDateUtils.getMaxDate(first, second);
    }

    private static Date earliest(Date first, Date second) {
        // A null-tolerant minimum, built the same way as latest.
        return first == null ? second : second == null ? first : WTCDateUtils.getMinDate(first, second);
    }
}
