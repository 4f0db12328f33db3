/*
 * Checks attendance file schedule rows and plans. It rejects missing or disabled plans, card
 * numbers used by another employee, bad or out-of-file dates, start dates not after a frozen
 * period's end, missing attendance cycles, and repeat rows when only adding. It also asks the
 * schedule service whether a work schedule overlaps the previous day's shift, and checks that
 * attendance cycle schedules run without gaps from the file start date.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 考勤档案方案校验
 */
public final class AttFileScheduleCheckService {

    /**
     * The class has no fields, so callers share this single instance and no state carries over
     * from one call to the next.
     */
    private static final AttFileScheduleCheckService INSTANCE = new AttFileScheduleCheckService();

    private AttFileScheduleCheckService() {
    }

    public static AttFileScheduleCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 所选方案须存在且未禁用（enable 不为 "0"）
     *
     * @param type     1 档案，2 排班页
     * @param dataList 档案或排班行，方案字段名取 AttFileScheduleConfig 的 key
     * @return key=行主键，value=错误信息
     */
    public Map<Long, List<String>> validatePlan(String type, List<DynamicObject> dataList) {
        // Messages are grouped by row id. A row whose plans fail in several configs gets one
        // message for each failing config.
        Map<Long, List<String>> errMsgMap = new HashMap<>();
        for (DynamicObject dy : dataList) {
            for (AttFileScheduleConfig config : AttFileScheduleConfig.values()) {
                // Configs without an entity number have nothing to load, so they are not checked.
                if (config.getEntityNumber() == null) {
                    continue;
                }
                long planId = WTCDynamicObjectUtils.getBaseDataId(dy, config.getKey());
                // A plan field that is not filled reads as 0 and is not reported here.
                if (planId == 0L) {
                    continue;
                }
                // Each row and config with a filled plan costs one load, so the number of queries
                // grows with rows times configs.
                DynamicObject plan = new HRBaseServiceHelper(config.getEntityNumber()).loadSingle(planId);
                // Both a missing record and enable "0" count as unavailable. Any other enable
                // value, including null, passes.
                if (plan == null || "0".equals(plan.getString("enable"))) {
                    // The message uses the field's display name. It falls back to the raw config
                    // key when the row's entity type has no property of that name.
                    String planName = dy.getDataEntityType().getProperty(config.getKey()) == null ? config.getKey()
                            : dy.getDataEntityType().getProperty(config.getKey()).getDisplayName().toString();
                    errMsgMap.computeIfAbsent(dy.getLong("id"), k -> new ArrayList<>()).add(AttFileKDString.planUnavailable(planName));
                }
            }
        }
        return errMsgMap;
    }

    /** 卡号排班的卡号不能被其他员工使用（本批之内及已有档案），key=行在列表中的位置 */
    public Map<String, String> checkCard(String pageId, List<DynamicObject> dataList, boolean addNewFlag) {
        Map<String, String> errMap = new HashMap<>();
        // The helper fills errMap in place, and the map is returned exactly as the helper left it.
        AttFileFormUtils.checkCard(dataList, errMap, false, true);
        return errMap;
    }

    /**
     * 班制排班与员工其他档案前一天班次的时间是否重叠
     *
     * @return key=档案boid_班制id，value=是否重叠
     */
    public Map<String, Boolean> checkShiftOverlap(String pageId, List<DynamicObject> wsSchedules, List<DynamicObject> attFiles) {
        // Maps each file's id to its employee id, keeping the first entry when ids repeat.
        // Schedules are matched by their attfileid, so the files passed in must carry that same
        // id.
        Map<Long, Long> employeeMap = attFiles.stream().collect(Collectors.toMap(dy -> dy.getLong("id"),
                dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"), (a, b) -> a));
        String wsKey = AttFileScheduleConfig.WS.getKey();
        List<Map<String, Object>> queryParams = new ArrayList<>(wsSchedules.size());
        for (DynamicObject schedule : wsSchedules) {
            long boId = WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid");
            // A schedule is left out when its file is not among attFiles, when it has no work
            // schedule, or when it has no start date. Such rows get no entry in the result.
            if (!employeeMap.containsKey(boId) || WTCDynamicObjectUtils.getBaseDataId(schedule, wsKey) == 0L || schedule.getDate("startdate") == null) {
                continue;
            }
            Map<String, Object> queryParam = new HashMap<>(8);
            queryParam.put("boid", boId);
            queryParam.put("employee", employeeMap.get(boId));
            queryParam.put(wsKey, WTCDynamicObjectUtils.getBaseDataId(schedule, wsKey));
            queryParam.put("startdate", schedule.getDate("startdate"));
            queryParams.add(queryParam);
        }
        // The schedule service decides whether shifts overlap. checkShiftOverLapEntity reads its
        // result with keys of the form boid_workScheduleId.
        return (Map<String, Boolean>) WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "isShiftPeriodOverlap", new Object[]{queryParams});
    }

    public String checkShiftOverLapEntity(Map<String, Boolean> overlapMap, DynamicObject wsSchedule) {
        // Builds the key in the same form as the service result, for example file 101 and work
        // schedule 7 give "101_7".
        String key = WTCDynamicObjectUtils.getBaseDataId(wsSchedule, "attfileid") + "_"
                + WTCDynamicObjectUtils.getBaseDataId(wsSchedule, AttFileScheduleConfig.WS.getKey());
        Date startDate = wsSchedule.getDate("startdate");
        // Only an explicit TRUE yields a tip. A missing key or FALSE yields null. The tip names
        // the day before the start date and the start date itself.
        return Boolean.TRUE.equals(overlapMap.get(key))
                ? AttFileKDString.getShiftPeriodOverlapTips(format(HRDateTimeUtils.addDay(startDate, -1)), format(startDate)) : null;
    }

    public String checkBeginDateAndEndDate(DynamicObject schedule, String pageId) {
        // The date field names come from the page id, so the same check works on pages whose date
        // fields are named differently.
        Date startDate = schedule.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, pageId));
        Date endDate = schedule.getDate(AttFileScheduleConfig.getDateStrByPageNumber(false, pageId));
        // A missing start date is reported first, and the end date is not looked at.
        if (startDate == null) {
            return AttFileKDString.startDateMustInput();
        }
        // A null end date means open-ended. An end equal to the start passes; only a strictly
        // earlier end fails.
        return endDate != null && endDate.before(startDate) ? AttFileKDString.endDateBeforeStartDate() : null;
    }

    /** 生效日期须在档案的开始、结束日期内 */
    public String checkStartDate(Map<Long, DynamicObject> attFileDyMap, ExtendedDataEntity dataEntity, OperateOption option) {
        DynamicObject schedule = dataEntity.getDataEntity();
        // attFileDyMap must be keyed by the same id that the schedule's attfileid holds.
        DynamicObject attFile = attFileDyMap.get(WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid"));
        Date startDate = schedule.getDate("startdate");
        // Without a file, or without a file start date, there is nothing to compare against, so no
        // error is returned.
        if (attFile == null || attFile.getDate("startdate") == null) {
            return null;
        }
        // An open file end is treated as the maximum end date. The tip then shows that maximum
        // date as the file's end.
        Date fileEnd = attFile.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : attFile.getDate("enddate");
        return WTCDateUtils.betweenDate(startDate, attFile.getDate("startdate"), fileEnd) ? null
                : AttFileKDString.scheduleOutOfFile(format(attFile.getDate("startdate")), format(fileEnd));
    }

    /** 应用参数 kd.wtc.wtp.attfile.ignoreValidateType（逗号分隔）列出的校验类型不校验 */
    public boolean isIgnoreValidateType(String validateType) {
        // The parameter is read on every call. Entries are split on commas and matched exactly,
        // with no trimming. For example, "a, b" does not match "b" because of the leading space.
        String types = WTCAppContextHelper.getWTCParams().getString("kd.wtc.wtp.attfile.ignoreValidateType", "");
        return Arrays.asList(types.split(",")).contains(validateType);
    }

    /** 档案在本页已有与该行日期范围重叠的排班 */
    public boolean checkCardExists(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject schedule) {
        Date startDate = schedule.getDate("startdate");
        // An open end on either side is replaced by the maximum end date, so open ranges overlap
        // everything that starts on or before them.
        Date endDate = schedule.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : schedule.getDate("enddate");
        // A file with no group yields an empty list and so false. A row without a start date never
        // matches.
        return scheduleDyGroupMap.getOrDefault(WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid"), List.of()).stream()
                .anyMatch(dy -> startDate != null && WTCDateUtils.hasIntersectionLCRC(startDate, endDate, dy.getDate("startdate"),
                        dy.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : dy.getDate("enddate")));
    }

    /** 生效日期不能在档案封存期内 */
    public String checkFrozeDate(Map<Long, AttStateInfoBO> attStateInfoBOMap, DynamicObject schedule, String pageId) {
        AttStateInfoBO stateInfo = attStateInfoBOMap.get(WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid"));
        Date startDate = schedule.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, pageId));
        // No tip is given when there is no state info or the frozen range is incomplete. Otherwise
        // a start date on or before the frozen end fails, and only a start strictly after it
        // passes.
        if (stateInfo == null || stateInfo.getFrozenStartDate() == null || stateInfo.getFronzenEnDate() == null
                || startDate.after(stateInfo.getFronzenEnDate())) {
            return null;
        }
        return AttFileKDString.getFileSchFrozenTips(schedule.getString("attfileid.number"),
                format(stateInfo.getFrozenStartDate()), format(stateInfo.getFronzenEnDate()));
    }

    /** 所选考勤周期须存在 */
    public String checkPeriod(Map<Long, DynamicObject> periodMap, DynamicObject schedule, String pageId) {
        long periodId = WTCDynamicObjectUtils.getBaseDataId(schedule, AttFileScheduleConfig.PERIOD.getKey());
        // periodMap is keyed by period id. An unfilled period reads as 0 and fails unless the map
        // holds that key.
        return periodMap.containsKey(periodId) ? null : AttFileKDString.planUnavailable(
                schedule.getDataEntityType().getProperty(AttFileScheduleConfig.PERIOD.getKey()).getDisplayName().toString());
    }

    /**
     * 只新增时：档案在本页已有排班，或本次导入同一档案有多条，均不能新增
     *
     * @param checkSelfMap key=档案boid，value=本次导入中该档案第一条排班的id
     */
    public static String checkHaveBeenSet(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject schedule, String pageId,
                                          Map<Long, Long> checkSelfMap) {
        long boId = WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid");
        // An existing schedule of the file on the page rejects the row whatever its dates are.
        if (scheduleDyGroupMap.containsKey(boId)) {
            return AttFileKDString.scheduleHaveBeenSet(schedule.getString("attfileid.number"));
        }
        // putIfAbsent stores the first row's id for the file and returns the earlier value. The
        // first row gets null and passes. checkSelfMap must be shared across all rows of one
        // import.
        Long firstId = checkSelfMap.putIfAbsent(boId, schedule.getLong("id"));
        // The Long is unboxed, so the ids are compared by value. The same row checked again
        // matches its own id and passes; a different row of the same file is a repeat.
        return firstId != null && firstId != schedule.getLong("id") ? AttFileKDString.scheduleImportRepeat(schedule.getString("attfileid.number")) : null;
    }

    /** 考勤周期排班的档案boid */
    public Set<Long> getCheckParam(DynamicObject[] schedules) {
        // Keeps only rows whose entity is the attendance-cycle page. Files with several such rows
        // collapse into one id.
        return Arrays.stream(schedules).filter(dy -> AttFileScheduleConfig.PERIOD.getPageNumber().equals(dy.getDataEntityType().getName()))
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")).collect(Collectors.toSet());
    }

    /**
     * 考勤周期排班须从档案开始日期起连续
     *
     * @return 不连续的档案提示，没有时为空串
     */
    public String attPeriodSerialCheck(Set<Long> attFileBoIds) {
        HRBaseServiceHelper periodHelper = new HRBaseServiceHelper(AttFileScheduleConfig.PERIOD.getPageNumber());
        List<String> msgs = new ArrayList<>();
        // The ids passed in must be ids of wtp_attfilebase records.
        for (DynamicObject attFile : new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", attFileBoIds)})) {
            // All cycle schedules of the file are loaded with one query for each file.
            List<DynamicObject> schedules = new ArrayList<>(Arrays.asList(periodHelper.loadDynamicObjectArray(
                    new QFilter[]{new QFilter("attfileid", "=", attFile.getLong("id"))})));
            // The rows are sorted by start date, so coverage can be extended from left to right.
            schedules.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
            // covered is the last day covered so far. It starts at the day before the file start,
            // so the first schedule must begin on or before the file start. A file without a start
            // date skips the check for its first schedule.
            Date covered = attFile.getDate("startdate") == null ? null : HRDateTimeUtils.addDay(attFile.getDate("startdate"), -1);
            for (DynamicObject schedule : schedules) {
                // A gap exists when a schedule starts after the day following covered. For
                // example, if covered ends on day 10, a start on day 11 passes, while a start on
                // day 12 reports day 11 as the first uncovered day.
                if (covered != null && schedule.getDate("startdate").after(HRDateTimeUtils.addDay(covered, 1))) {
                    msgs.add(AttFileKDString.periodNotSerial(attFile.getString("number"), format(HRDateTimeUtils.addDay(covered, 1))));
                    // Only the first gap of each file is reported.
                    break;
                }
                Date end = schedule.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : schedule.getDate("enddate");
                // covered only moves forward, so nested or overlapping rows never shrink it. An
                // open end becomes the maximum date, and no later gap can follow.
                covered = covered == null || end.after(covered) ? end : covered;
            }
        }
        // Messages are joined by newlines. With no gaps the result is an empty string.
        return String.join("\n", msgs);
    }

    private static String format(Date date) {
        // SimpleDateFormat is not thread-safe, so a new formatter is built for each call rather
        // than shared through the singleton.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
