/*
 * Checks attendance files for the save, adjust and certificate steps. For new files it requires an
 * employee and a start date, an end date not before the start, optionally an employment record that
 * covers the start date, and no date overlap with the employee's existing files or earlier files in
 * the same batch. It also builds shift-overlap query data and blocks moving a file to another
 * management org when the file has stopped attendance or already belongs to that org.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.business.attfile.dto.CheckAddAttFileParam;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案校验服务
 */
public final class AttFileCheckService {

    /**
     * Created once when the class loads; the class holds no other state, so every getInstance
     * caller shares this one stateless service.
     */
    private static final AttFileCheckService INSTANCE = new AttFileCheckService();

    private AttFileCheckService() {
    }

    public static AttFileCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 员工已有（未废弃）档案
     *
     * @param employeeIds 员工id
     * @return key=档案boid，value=员工id
     */
    public Map<Long, Long> geFileBoToEmployeeMap(Set<Long> employeeIds) {
        // Keys come from the file query for these employees; if that query returns several rows
        // with the same boid, the merge function keeps the first, so each boid maps to one
        // employee.
        return queryCurrentFiles(employeeIds).stream().collect(Collectors.toMap(dy -> dy.getLong("boid"),
                dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"), (a, b) -> a));
    }

    /**
     * 新增档案校验：员工、开始日期必填，结束日期不早于开始日期，任职经历存在且包含开始日期，
     * 与员工已有档案及本批其他档案的日期不重叠
     *
     * @return key=档案在列表中的位置，value=错误信息
     */
    public Map<Integer, Set<String>> checkAddAttFile(CheckAddAttFileParam param) {
        // The result keys are indexes into this list, so callers must map errors back using the
        // same list order.
        List<DynamicObject> attFiles = param.getAttFiles();
        Set<Long> employeeIds = attFiles.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet());
        // One query serves the whole batch; files are grouped by employee so each loop pass scans
        // only that employee's existing files, which carry just boid, employee and the two dates.
        Map<Long, List<DynamicObject>> existFileMap = queryCurrentFiles(employeeIds).stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));
        Map<Integer, Set<String>> errMap = new HashMap<>();
        for (int index = 0; index < attFiles.size(); index++) {
            DynamicObject attFile = attFiles.get(index);
            // LinkedHashSet keeps messages in the order the checks run and drops duplicates, e.g.
            // two other files with identical date ranges yield one overlap message.
            Set<String> errSet = new LinkedHashSet<>();
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
            Date startDate = attFile.getDate("startdate");
            Date endDate = attFile.getDate("enddate");
            if (employeeId == 0L) {
                errSet.add(AttFileKDString.employeeMustInput());
            }
            // The end-date, employment and overlap checks all need the start date, so when it is
            // missing only the missing-start error is recorded.
            if (startDate == null) {
                errSet.add(AttFileKDString.startDateMustInput());
            } else {
                if (endDate != null && endDate.before(startDate)) {
                    errSet.add(AttFileKDString.endDateBeforeStartDate());
                }
                // Runs only when the caller asks for it; the DTO map is supplied by the caller,
                // keyed by employment record id.
                if (param.isCheckEmpPosOrgRel()) {
                    checkEmpPosOrgRel(param.getEmpPosOrgRelToFileSaveDto(), attFile, startDate, errSet);
                }
                // 已有档案及本批之前的档案
                List<DynamicObject> others = new ArrayList<>(existFileMap.getOrDefault(employeeId, new ArrayList<>()));
                // Only files before this index are added, so each pair inside the batch is
                // compared once and the error lands on the later file; e.g. batch files at 0 and 1
                // that overlap give an error at index 1 only.
                others.addAll(attFiles.subList(0, index));
                // An open end is read as the maximum end date, so a file with no end date overlaps
                // every later-starting file of the same employee.
                Date end = endDate == null ? WTCDateUtils.getMaxEndDate() : endDate;
                for (DynamicObject other : others) {
                    // Skips the file's own stored row (same non-zero boid; two unsaved files that
                    // both have boid 0 are still compared), rows of other employees (batch rows
                    // can belong to anyone) and rows with no start date.
                    if (other.getLong("boid") == attFile.getLong("boid") && other.getLong("boid") != 0L
                            || WTCDynamicObjectUtils.getBaseDataId(other, "employee") != employeeId
                            || other.getDate("startdate") == null) {
                        continue;
                    }
                    Date otherEnd = other.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : other.getDate("enddate");
                    // Example: this file runs from day 1 with no end and an earlier batch file
                    // runs day 20 to day 30; the ranges intersect, so the message names the other
                    // file's start and end, formatted in the system time zone with the user's date
                    // format.
                    if (WTCDateUtils.hasIntersectionLCRC(startDate, end, other.getDate("startdate"), otherEnd)) {
                        errSet.add(AttFileKDString.fileDateOverlap(WTCInteDateUtil.formatDateBySysTzAndUserFmt(other.getDate("startdate")),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(otherEnd)));
                    }
                }
            }
            // Files with no errors get no entry, so an empty map means the whole batch passed.
            if (!errSet.isEmpty()) {
                errMap.put(index, errSet);
            }
        }
        return errMap;
    }

    /**
     * Adds at most one message: a missing-record error when the map is null or has no entry for
     * the file's empposorgrel id, otherwise an out-of-range error when the start date is not
     * within the record's start and end, with a null record end read as the maximum date.
     */
    private static void checkEmpPosOrgRel(Map<Long, FileSaveDto> fileSaveDtoMap, DynamicObject attFile, Date startDate, Set<String> errSet) {
        FileSaveDto fileSaveDto = fileSaveDtoMap == null ? null
                : fileSaveDtoMap.get(WTCDynamicObjectUtils.getBaseDataId(attFile, "empposorgrel"));
        if (fileSaveDto == null) {
            errSet.add(AttFileKDString.getNoFindEmpPosOrg());
        } else if (!WTCDateUtils.betweenDate(startDate, fileSaveDto.getStartDate(),
                fileSaveDto.getEndDate() == null ? WTCDateUtils.getMaxEndDate() : fileSaveDto.getEndDate())) {
            errSet.add(AttFileKDString.startDateOutOfEmpPosOrgRel());
        }
    }

    /**
     * 班制周期重叠的查询参数：每个选了班制的档案一条（boid、员工、班制、开始及结束日期）
     *
     * @param employeeIds  员工id
     * @param checkWsMap   key=档案boid，value=本次保存生成的班制排班
     * @param checkFileMap key=员工id，value=档案
     */
    public List<Map<String, Object>> getWsOverlapQueryParam(Set<Long> employeeIds, Map<Long, DynamicObject> checkWsMap,
                                                            Map<Long, DynamicObject> checkFileMap) {
        // Sized to the file count, since each file adds at most one entry.
        List<Map<String, Object>> queryParams = new ArrayList<>(checkFileMap.size());
        String wsKey = AttFileScheduleConfig.WS.getKey();
        for (DynamicObject attFile : checkFileMap.values()) {
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
            // The schedule map is keyed by file boid while the file map is keyed by employee, so
            // the boid links the two.
            DynamicObject wsSchDy = checkWsMap.get(attFile.getLong("boid"));
            // A file is left out when its employee is not in the requested set, no shift schedule
            // was generated for it, the schedule has no shift id, or the schedule has no start
            // date; the end date may be null and is passed on as is.
            if (!employeeIds.contains(employeeId) || wsSchDy == null || wsSchDy.getLong(wsKey) == 0L
                    || wsSchDy.getDate("startdate") == null) {
                continue;
            }
            // The shift id is stored under the WS config key rather than a fixed name, so whoever
            // reads these maps must use the same key.
            Map<String, Object> queryParam = new HashMap<>(8);
            queryParam.put("boid", attFile.getLong("boid"));
            queryParam.put("employee", employeeId);
            queryParam.put(wsKey, wsSchDy.getLong(wsKey));
            queryParam.put("startdate", wsSchDy.getDate("startdate"));
            queryParam.put("enddate", wsSchDy.getDate("enddate"));
            queryParams.add(queryParam);
        }
        return queryParams;
    }

    /**
     * 调整考勤管理组织的前提：停止考勤的档案不能调整
     *
     * @return key=档案boid，value=错误信息
     */
    public Map<Long, List<String>> checkAdjustShow(List<Long> boIds) {
        Map<Long, List<String>> errMap = new HashMap<>();
        // Reads atttag.attendstatus from each row returned for the boids; a boid collects one
        // message per stopped row the query returns for it.
        for (DynamicObject fileDy : queryFilesByBoIds(boIds)) {
            if (AttStatusEnum.ATT_STOP.getCode().equals(fileDy.getString("atttag.attendstatus"))) {
                errMap.computeIfAbsent(fileDy.getLong("boid"), k -> new ArrayList<>()).add(ResManager.loadKDString(
                        "停止考勤的档案不能调整考勤管理组织。", "AttFileCheckService_0", "wtc-wtp-opplugin"));
            }
        }
        return errMap;
    }

    /**
     * 新的考勤管理组织须与档案当前的不同
     *
     * @return key=档案boid，value=错误信息
     */
    public Map<Long, List<String>> checkAdjust(long orgId, List<Long> boIds) {
        Map<Long, List<String>> errMap = new HashMap<>();
        for (DynamicObject fileDy : queryFilesByBoIds(boIds)) {
            // Compares each returned row's org base data id with the target; equal means the move
            // would change nothing, so the file is reported.
            if (WTCDynamicObjectUtils.getBaseDataId(fileDy, "org") == orgId) {
                errMap.computeIfAbsent(fileDy.getLong("boid"), k -> new ArrayList<>()).add(ResManager.loadKDString(
                        "档案已属于所选的考勤管理组织。", "AttFileCheckService_1", "wtc-wtp-opplugin"));
            }
        }
        return errMap;
    }

    private static List<DynamicObject> queryFilesByBoIds(List<Long> boIds) {
        // The boid list is copied into a HashSet, so duplicate ids in the input are sent once.
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setSetBoIds(new HashSet<>(boIds));
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
    }

    private static List<DynamicObject> queryCurrentFiles(Set<Long> employeeIds) {
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setEmployeeSetIds(new HashSet<>(employeeIds));
        // Only the four fields that the overlap check and the boid map read are loaded.
        queryParam.setProperties("boid,employee,startdate,enddate");
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
    }
}
