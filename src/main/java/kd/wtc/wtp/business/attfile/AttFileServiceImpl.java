/*
 * Main write service for attendance files. Adding saves a current row (id equals business id) and a
 * first version, queues an accumulation revise event for files starting before today, and returns
 * roster-sync data; modifying adds a new version and ends or voids older ones. It also rolls back
 * resignations, trims schedules to the file dates, saves attendance info, moves files to another
 * management org, and copies a revised version onto the current row.
 */
package kd.wtc.wtp.business.attfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.dto.AddAttFileParam;
import kd.wtc.wtp.business.attfile.dto.AttFileScheduleCutParam;
import kd.wtc.wtp.business.attfile.dto.ModifyAttFileParam;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案服务
 */
public final class AttFileServiceImpl {

    /**
     * Created once when the class loads; shared by all callers.
     */
    private static final AttFileServiceImpl INSTANCE = new AttFileServiceImpl();

    /**
     * One helper for the file entity, shared by all methods; current rows and versions live in
     * this same entity, told apart by iscurrentversion.
     */
    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");

    /** 数据状态：生效中 */
    private static final String DATA_STATUS_EFFECT = "1";

    private AttFileServiceImpl() {
    }

    public static AttFileServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 档案员工的任职记录（hrpi_assignmentmag）
     *
     * @param filter 附加条件，可为null
     * @return key=员工id，value=任职记录
     */
    public Map<Long, List<DynamicObject>> getAssignmentMagMap(List<DynamicObject> attFiles, QFilter filter) {
        // Employee ids are collected into a set so each employee is queried once.
        Set<Long> employeeIds = attFiles.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet());
        // The caller's filter is passed as a second condition beside the employee filter.
        DynamicObject[] records = new HRBaseServiceHelper("hrpi_assignmentmag").loadDynamicObjectArray(
                new QFilter[]{new QFilter("employee.id", "in", employeeIds), filter});
        // Records are grouped by employee.id into mutable lists.
        return Arrays.stream(records).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id"),
                Collectors.toCollection(ArrayList::new)));
    }

    /**
     * 新增考勤档案：写当前行（id=boid）及其首个生效版本，早于今天开始的档案产生累计记录修正事件；
     * 未设置班制的档案提示缓存在 wtp_schedule_Msg+业务事件id 下
     *
     * @return 花名册同步数据：选了班制的档案各一条（boid、员工、班制、开始、结束日期）
     */
    public List<Map<String, String>> addAttFile(AddAttFileParam param) {
        // Midnight of today, so only files starting yesterday or earlier count as starting before
        // today; a file starting today gets no revise event.
        Date today = WTCDateUtils.getZeroDate(new Date());
        String wsKey = AttFileScheduleConfig.WS.getKey();
        List<DynamicObject> saveList = new ArrayList<>();
        List<Map<String, String>> rosterSynDataList = new ArrayList<>();
        List<String> noWsNames = new ArrayList<>();
        for (DynamicObject attFile : param.getAttFiles()) {
            // The business id is the stored boid, else the row id, else a new global id; the
            // current row's id is then forced equal to it, which other methods rely on when they
            // load the current row by boid.
            long boId = attFile.getLong("boid") != 0L ? attFile.getLong("boid") : attFile.getLong("id");
            if (boId == 0L) {
                boId = DB.genGlobalLongId();
            }
            attFile.set("id", boId);
            attFile.set("boid", boId);
            attFile.set("iscurrentversion", Boolean.TRUE);
            attFile.set("datastatus", DATA_STATUS_EFFECT);
            // Copied after the current-row fields are set, so the version inherits the boid and
            // the effective data status before it is made non-current and tagged with the event.
            DynamicObject version = attFile.copy();
            version.set("id", DB.genGlobalLongId());
            version.set("iscurrentversion", Boolean.FALSE);
            // Two-way link: the version's sourcevid names the current row and the current row's
            // sourcevid names the version; attFileRevise and saveReviseInfo use the latter to find
            // which version the current row mirrors.
            version.set("sourcevid", boId);
            version.set("event", param.getMainBoId());
            attFile.set("sourcevid", version.getLong("id"));
            // A file that is already stored is updated in place; otherwise it joins the versions
            // in the single batch save below.
            if (param.isSaved()) {
                FILE_HELPER.updateOne(attFile);
            } else {
                saveList.add(attFile);
            }
            saveList.add(version);
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
            Date startDate = attFile.getDate("startdate");
            // Example: a start of yesterday adds an accumulation revise event, a start of today or
            // later does not. Events are appended to the caller's list, not sent here.
            if (startDate != null && startDate.before(today)) {
                param.getAccmtRecordReviseEvents().add(new AccmtRecordReviseEvent(boId, employeeId, startDate, "attfile_add"));
            }
            long wsId = WTCDynamicObjectUtils.getBaseDataId(attFile, wsKey);
            // Files without a shift produce no roster row; their names are collected for the
            // cached message.
            if (wsId == 0L) {
                noWsNames.add(attFile.getString("textname"));
                continue;
            }
            // Roster data for a new file runs from its effective date bsed to its end date.
            rosterSynDataList.add(AttFileScheduleService.rosterSynData(boId, employeeId, wsId, attFile.getDate("bsed"), attFile.getDate("enddate")));
        }
        // One batch save holds all new versions plus any current rows not stored before.
        FILE_HELPER.save(saveList.toArray(new DynamicObject[0]));
        if (!noWsNames.isEmpty()) {
            // The message is cached under a key built from "wtp" and "schedule_Msg" plus the main
            // business id, with names joined by "、".
            WTCCacheUtils.getCache().put(WTCCacheUtils.getKey("wtp", "schedule_Msg" + param.getMainBoId()),
                    AttFileKDString.noWsNoRoster(String.join("、", noWsNames)));
        }
        return rosterSynDataList;
    }

    /**
     * 离职回退：档案及其生效版本恢复在职标记、结束日期延至最大日期，延长各排班，重建人员考勤期间，按班制同步花名册
     *
     * @return 未设置班制、仅回退了档案的提示，没有时为null
     */
    public String resignRollBackAttFile(List<DynamicObject> attFiles) {
        // An empty list writes nothing and returns null.
        if (attFiles.isEmpty()) {
            return null;
        }
        Date maxEndDate = WTCDateUtils.getMaxEndDate();
        Set<Long> boIds = attFiles.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
        // Current rows and versions of every boid come from one query and are filtered per file
        // below.
        List<DynamicObject> allRows = AttFileCoreDataService.getInstance().getAttFileByFileBoId(boIds, false);
        Map<Long, Long> fileBoIdAndPersonIdMap = new HashMap<>(attFiles.size());
        List<Map<String, String>> rosterSynDataList = new ArrayList<>();
        List<String> noWsNames = new ArrayList<>();
        for (DynamicObject attFile : attFiles) {
            long boId = attFile.getLong("boid");
            List<DynamicObject> rows = allRows.stream().filter(dy -> dy.getLong("boid") == boId).collect(Collectors.toList());
            // The non-current row with the latest effective date is taken as the last version;
            // rows without an effective date are ignored.
            DynamicObject lastVersion = rows.stream().filter(dy -> !dy.getBoolean("iscurrentversion") && dy.getDate("bsed") != null)
                    .max((a, b) -> a.getDate("bsed").compareTo(b.getDate("bsed"))).orElse(null);
            for (DynamicObject row : rows) {
                // The reference comparison picks that exact row; older versions keep their tag and
                // end date.
                if (row.getBoolean("iscurrentversion") || row == lastVersion) {
                    row.set("atttag", ref("wtp_atttag", PreDataAttend.PD_ON_JOB));
                    row.set("enddate", maxEndDate);
                    FILE_HELPER.updateOne(row);
                }
            }
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
            fileBoIdAndPersonIdMap.put(boId, employeeId);
            long wsId = WTCDynamicObjectUtils.getBaseDataId(attFile, AttFileScheduleConfig.WS.getKey());
            if (wsId == 0L) {
                noWsNames.add(attFile.getString("textname"));
                continue;
            }
            // Roster data for a rollback runs from the file's start date to the maximum date.
            rosterSynDataList.add(AttFileScheduleService.rosterSynData(boId, employeeId, wsId, attFile.getDate("startdate"), maxEndDate));
        }
        AttFileScheduleCutParam cutParam = new AttFileScheduleCutParam();
        // Rows are loaded again after the updates above, so the schedule cut sees the extended end
        // dates.
        cutParam.setFileVersionMap(AttFileCoreDataService.getInstance().getAttFileByFileBoId(boIds, false));
        cutParam.setUpdateScheduleEnumSet(EnumSet.allOf(AttFileScheduleConfig.class));
        // A fresh global id tags the schedules changed by this rollback.
        cutParam.setMainBoId(DB.genGlobalLongId());
        cutAllBaseAndRuleSchedule(cutParam);
        PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap);
        // Roster sync runs only when at least one file has a shift.
        if (!rosterSynDataList.isEmpty()) {
            AttFileScheduleService.getInstance().fileSyncRoster(false, rosterSynDataList, null);
        }
        return noWsNames.isEmpty() ? null : AttFileKDString.rollbackFileOnly(String.join("、", noWsNames));
    }

    /**
     * 按档案裁剪排班：各排班按生效日期排序，生效日期不早于档案开始日期；时序排班的失效日期到下一条生效日期前一天，
     * 最后一条到档案结束日期，规则排班的失效日期不晚于档案结束日期；档案结束后才生效的排班删除。变更的排班记下主业务ID和失效日期所在的档案版本。
     */
    public void cutAllBaseAndRuleSchedule(AttFileScheduleCutParam cutParam) {
        Date maxEndDate = WTCDateUtils.getMaxEndDate();
        cutParam.getFileVersionMap().forEach((boId, rows) -> {
            // The current row is the one whose id equals the boid; a boid whose rows include no
            // current row is skipped.
            DynamicObject current = rows.stream().filter(dy -> dy.getLong("id") == boId).findFirst().orElse(null);
            if (current == null) {
                return;
            }
            Date fileStart = current.getDate("startdate");
            Date fileEnd = current.getDate("enddate") == null ? maxEndDate : current.getDate("enddate");
            for (AttFileScheduleConfig config : cutParam.getUpdateScheduleEnumSet()) {
                HRBaseServiceHelper helper = new HRBaseServiceHelper(config.getPageNumber());
                List<DynamicObject> schedules = new ArrayList<>(Arrays.asList(helper.loadDynamicObjectArray(
                        new QFilter[]{new QFilter("attfileid", "=", boId)})));
                // Sorting by start date puts neighbours next to each other, which both the
                // duplicate check and the next-start end rule need.
                schedules.sort((a, b) -> a.getDate("startdate").compareTo(b.getDate("startdate")));
                for (int i = 0; i < schedules.size(); i++) {
                    DynamicObject schedule = schedules.get(i);
                    Date start = schedule.getDate("startdate");
                    // With the check flag, two time-history schedules with the same start date
                    // abort the whole operation with an exception naming the file number and the
                    // date; rule schedules may share start dates.
                    if (cutParam.isCheck() && config.isTimeHis() && i > 0 && start.equals(schedules.get(i - 1).getDate("startdate"))) {
                        throw new KDBizException(AttFileKDString.scheduleStartDateRepeat(current.getString("number"),
                                format(start)));
                    }
                    // A schedule starting after the file ends is deleted but stays in the list, so
                    // it still counts as the next schedule for the one before it.
                    if (start.after(fileEnd)) {
                        helper.deleteByFilter(new QFilter[]{new QFilter("id", "=", schedule.getLong("id"))});
                        continue;
                    }
                    // Starts only move forward, up to the file start; a null file start leaves
                    // them as they are.
                    Date newStart = fileStart != null && start.before(fileStart) ? fileStart : start;
                    Date end = schedule.getDate("enddate") == null ? fileEnd : schedule.getDate("enddate");
                    // Example, file day 1 to day 30 with time-history schedules starting day 0,
                    // day 12 and day 40: the day-40 one is deleted, the first becomes day 1 to day
                    // 11, and the second sees its next start after day 30 so it ends day 30. A
                    // rule schedule ending day 45 is cut to day 30, one ending day 20 keeps it.
                    Date newEnd = !config.isTimeHis() ? WTCDateUtils.getMinDate(end, fileEnd)
                            : i + 1 < schedules.size() && !schedules.get(i + 1).getDate("startdate").after(fileEnd)
                            ? HRDateTimeUtils.addDay(schedules.get(i + 1).getDate("startdate"), -1) : fileEnd;
                    // Rows are written only when a date changes; a stored null end always counts
                    // as a change because newEnd is never null.
                    if (!newStart.equals(start) || !newEnd.equals(schedule.getDate("enddate"))) {
                        schedule.set("startdate", newStart);
                        schedule.set("enddate", newEnd);
                        // The schedule is linked to the file version in force on its new end date.
                        schedule.set("attfilevid", ref("wtp_attfilebase", versionAt(rows, newEnd).getLong("id")));
                        schedule.set("event", cutParam.getMainBoId());
                        helper.updateOne(schedule);
                    }
                }
            }
        });
    }

    /**
     * 修改考勤档案：按修改后的档案从生效日期起生成新版本（业务事件为主业务id），与之重叠的生效版本
     * 截止到生效日期前一天，生效日期及以后开始的版本作废（数据状态 -1）；当前行取修改后的数据并指向新版本；
     * 未设置班制的档案提示缓存在 wtp_schedule_Msg+业务事件id 下
     */
    public void updateAttFile(ModifyAttFileParam param) {
        List<String> noWsNames = new ArrayList<>();
        for (DynamicObject attFile : param.getAttFileDys()) {
            if (WTCDynamicObjectUtils.getBaseDataId(attFile, AttFileScheduleConfig.WS.getKey()) == 0L) {
                noWsNames.add(attFile.getString("textname"));
            }
            long boId = attFile.getLong("boid");
            Date bsed = attFile.getDate("bsed");
            for (DynamicObject oldVersion : FILE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boId),
                    new QFilter("iscurrentversion", "=", Boolean.FALSE), new QFilter("datastatus", "=", DATA_STATUS_EFFECT)})) {
                // Example, versions day 1 to day 9 and day 10 with no end, new effective date day
                // 15: the first keeps its dates and the second now ends day 14. With new effective
                // date day 10 the second is voided instead.
                if (!oldVersion.getDate("bsed").before(bsed)) {
                    oldVersion.set("datastatus", "-1");
                } else if (oldVersion.getDate("bsled") == null || !oldVersion.getDate("bsled").before(bsed)) {
                    oldVersion.set("bsled", HRDateTimeUtils.addDay(bsed, -1L));
                }
                // Every loaded version is written back, including those whose values did not
                // change.
                FILE_HELPER.updateOne(oldVersion);
            }
            // Copied from the modified current row, so the new version carries the modified data
            // and starts at bsed.
            DynamicObject version = attFile.copy();
            version.set("id", DB.genGlobalLongId());
            version.set("iscurrentversion", Boolean.FALSE);
            version.set("datastatus", DATA_STATUS_EFFECT);
            version.set("sourcevid", boId);
            version.set("event", param.getMainBoId());
            // The same two-way link as when adding: the current row now names the newest version.
            attFile.set("sourcevid", version.getLong("id"));
            FILE_HELPER.updateOne(attFile);
            FILE_HELPER.saveOne(version);
        }
        if (!noWsNames.isEmpty()) {
            WTCCacheUtils.getCache().put(WTCCacheUtils.getKey("wtp", "schedule_Msg" + param.getMainBoId()),
                    AttFileKDString.noWsNoRoster(String.join("、", noWsNames)));
        }
    }

    /**
     * 保存档案的考勤信息（wtp_attinfo，每个档案一条）：员工，及有定额首次生效日期时的定额最早日期
     */
    public void saveAttInfo(DynamicObject[] attFiles) {
        HRBaseServiceHelper attInfoHelper = new HRBaseServiceHelper("wtp_attinfo");
        for (DynamicObject attFile : attFiles) {
            long boId = attFile.getLong("boid");
            // One info row per file, found by the file's boid; a new row is created and linked
            // when none exists.
            DynamicObject attInfo = attInfoHelper.loadDynamicObject(new QFilter[]{new QFilter("attfile", "=", boId)});
            if (attInfo == null) {
                attInfo = attInfoHelper.generateEmptyDynamicObject();
                attInfo.set("attfile", ref("wtp_attfilebase", boId));
            }
            attInfo.set("employee", attFile.get("employee"));
            // The property check covers file entities without this field; a null date leaves any
            // stored earliest date unchanged.
            if (attFile.getDataEntityType().getProperties().containsKey("qtfirsteffectdate") && attFile.getDate("qtfirsteffectdate") != null) {
                attInfo.set("qtearliestdate", attFile.getDate("qtfirsteffectdate"));
            }
            attInfoHelper.saveOne(attInfo);
        }
    }

    /**
     * 档案（当前行及全部版本）调整到新的考勤管理组织
     */
    public void adjust(long orgId, List<Long> boIds) {
        // Loading by boid returns the current row and every version, so all of them move to the
        // new org.
        for (DynamicObject fileDy : FILE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "in", boIds)})) {
            fileDy.set("org", ref("bos_org", orgId));
            FILE_HELPER.updateOne(fileDy);
        }
    }

    /**
     * 档案的结算信息（wtp_attstateinfo）记下新的考勤管理组织
     */
    public void updateSettleInfo(Set<Long> boIds, long orgId) {
        HRBaseServiceHelper stateHelper = new HRBaseServiceHelper("wtp_attstateinfo");
        for (DynamicObject stateDy : stateHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("fileboid", "in", boIds)})) {
            stateDy.set("org", orgId);
            stateHelper.updateOne(stateDy);
        }
    }

    /**
     * 修订档案版本：保存版本，当前行指向的版本被修订时当前行同步修订后的数据
     */
    public void attFileRevise(DynamicObject[] versions) {
        for (DynamicObject version : versions) {
            // The version is stored before the current row is checked, so it is saved even when
            // the current row does not mirror it.
            FILE_HELPER.updateOne(version);
            DynamicObject current = FILE_HELPER.loadSingle(version.getLong("boid"));
            // The current row is loaded by boid, its id being its boid; values are copied only
            // when its sourcevid names this version.
            if (current == null || current.getLong("sourcevid") != version.getLong("id")) {
                continue;
            }
            version.getValues().forEach((key, value) -> {
                // id, iscurrentversion and sourcevid stay as they are, so the current row remains
                // the current row and keeps its link; every other value, dates included, comes
                // from the version.
                if (!"id".equals(key) && !"iscurrentversion".equals(key) && !"sourcevid".equals(key)) {
                    current.set(key, value);
                }
            });
            FILE_HELPER.updateOne(current);
        }
    }

    /** 日期所在的生效档案版本，没有时取当前行 */
    public static DynamicObject versionAt(List<DynamicObject> rows, Date date) {
        // Picks the first effective, non-current version whose range from bsed to bsled (an open
        // end read as the maximum date) contains the date, else the current row, else the first
        // row; rows must not be empty when nothing matches, since rows.get(0) is evaluated as the
        // fallback argument.
        return rows.stream().filter(dy -> !dy.getBoolean("iscurrentversion") && DATA_STATUS_EFFECT.equals(dy.getString("datastatus"))
                        && WTCDateUtils.betweenDate(date, dy.getDate("bsed"), dy.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : dy.getDate("bsled")))
                .findFirst().orElseGet(() -> rows.stream().filter(dy -> dy.getBoolean("iscurrentversion")).findFirst().orElse(rows.get(0)));
    }

    private static String format(Date date) {
        // A fixed yyyy-MM-dd pattern in the JVM default time zone, used in the duplicate-start
        // message.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static DynamicObject ref(String entityName, long id) {
        // An empty object of the named entity with only id set, used as a reference value.
        DynamicObject dy = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        dy.set("id", id);
        return dy;
    }
}
