/*
 * Checks changed attendance files. Each file needs an effective date not after its expiry date, an
 * end date not before its start date, and no date overlap with the employee's other current files;
 * errors are keyed by position in the list. It also finds, per file, the employee's latest other
 * file in stopped-attendance state and warns when that file starts on or before a given date.
 */
package kd.wtc.wtp.business.attfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.business.attfile.dto.CheckModifyAttFileParam;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * @Description 考勤档案修改核心校验：日期先后，与同一员工的其他考勤档案日期不能重叠；停止考勤的其他档案
 */
public final class AttFileModifyCheckService {

    /**
     * Created once when the class loads; the service keeps no other state.
     */
    private static final AttFileModifyCheckService INSTANCE = new AttFileModifyCheckService();

    private AttFileModifyCheckService() {
    }

    public static AttFileModifyCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 校验修改的档案
     *
     * @return key=档案在待校验列表中的下标，value=提示信息
     */
    public Map<Integer, Set<String>> checkModifyFile(CheckModifyAttFileParam param) {
        List<DynamicObject> fileDys = param.getAttFileDys();
        Map<Integer, Set<String>> result = new HashMap<>(fileDys.size());
        // 同一人员其他未废弃的当前档案
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        // One query covers every employee in the list; rows are grouped by employee so each file
        // scans only its own employee's files.
        queryParam.setEmployeeSetIds(fileDys.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet()));
        Map<Long, List<DynamicObject>> employeeFileMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));
        for (int i = 0; i < fileDys.size(); i++) {
            DynamicObject fileDy = fileDys.get(i);
            Set<String> tips = new LinkedHashSet<>();
            // isAfter is false when either date is null, so a missing effective or expiry date
            // passes this check.
            if (isAfter(fileDy.getDate("bsed"), fileDy.getDate("bsled"))) {
                tips.add(ResManager.loadKDString("生效日期不能晚于失效日期。", "AttFileModifyCheckService_0", "wtc-wtp-opplugin"));
            }
            Date startDate = fileDy.getDate("startdate");
            // A missing end date becomes the maximum date, so the order check only fires for a
            // real end date and an open file overlaps every later-starting file.
            Date endDate = fileDy.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : fileDy.getDate("enddate");
            // When the dates are out of order the overlap scan is skipped, so a file gets either
            // the order error or overlap errors, never both.
            if (isAfter(startDate, endDate)) {
                tips.add(AttFileKDString.endDateBeforeStartDate());
            } else if (startDate != null) {
                for (DynamicObject other : employeeFileMap.getOrDefault(WTCDynamicObjectUtils.getBaseDataId(fileDy, "employee"), List.of())) {
                    Date otherEnd = other.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : other.getDate("enddate");
                    // Rows with the same boid belong to this file and are skipped, as are rows
                    // with no start date. Example: this file runs day 1 to day 10 and another runs
                    // from day 8 with no end: the ranges intersect and the message shows the
                    // other's start and the maximum date as its end.
                    if (other.getLong("boid") != fileDy.getLong("boid") && other.getDate("startdate") != null
                            && WTCDateUtils.hasIntersectionLCRC(startDate, endDate, other.getDate("startdate"), otherEnd)) {
                        tips.add(AttFileKDString.fileDateOverlap(WTCInteDateUtil.formatDateBySysTzAndUserFmt(other.getDate("startdate")),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(otherEnd)));
                    }
                }
            }
            // Files without tips get no entry; keys are positions in the input list.
            if (!tips.isEmpty()) {
                result.put(i, tips);
            }
        }
        return result;
    }

    /**
     * 档案员工的其他停止考勤的档案
     *
     * @return key=档案boid，value=同一员工开始日期最晚的其他停止考勤档案
     */
    public Map<Long, DynamicObject> getExistAttStopFileMap(List<Long> attFileBoIds) {
        // Only id, boid and employee are loaded for the given boids; the employee is needed to
        // find the other files.
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,boid,employee", attFileBoIds);
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setEmployeeSetIds(attFiles.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet()));
        // Keeps rows whose attendance tag status equals the stop code and that have a start date,
        // so the max comparison below never meets null.
        List<DynamicObject> stopFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).stream()
                .filter(dy -> AttStatusEnum.ATT_STOP.getCode().equals(dy.getString("atttag.attendstatus")) && dy.getDate("startdate") != null)
                .collect(Collectors.toList());
        Map<Long, DynamicObject> stopFileMap = new HashMap<>(attFiles.size());
        for (DynamicObject attFile : attFiles) {
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
            // Per file, keeps the stopped file with the latest start among same-employee files
            // with a different boid; a file whose employee has none gets no entry.
            stopFiles.stream().filter(dy -> dy.getLong("boid") != attFile.getLong("boid")
                            && WTCDynamicObjectUtils.getBaseDataId(dy, "employee") == employeeId)
                    .max((a, b) -> a.getDate("startdate").compareTo(b.getDate("startdate")))
                    .ifPresent(dy -> stopFileMap.put(attFile.getLong("boid"), dy));
        }
        return stopFileMap;
    }

    /**
     * 截至 endDate 员工另有停止考勤的档案时，数据范围内存在多个档案
     *
     * @return 提示，没有时为null
     */
    public String checkExistAttStopFileDate(Map<Long, DynamicObject> existAttStopFileMap, Date endDate, long fileBoId) {
        DynamicObject stopFile = existAttStopFileMap.get(fileBoId);
        // Looks up by file boid, the key written by getExistAttStopFileMap. Example: stop file
        // starts day 5 and endDate is day 10, so the message is returned; with endDate day 4 the
        // result is null.
        if (stopFile == null || endDate == null || stopFile.getDate("startdate").after(endDate)) {
            return null;
        }
        // The date uses a fixed yyyy-MM-dd pattern in the JVM default time zone, unlike the
        // user-format dates in the other messages.
        return String.format(ResManager.loadKDString("截至%1$s员工另有停止考勤的考勤档案“%2$s”。", "AttFileModifyCheckService_3",
                "wtc-wtp-opplugin"), new SimpleDateFormat("yyyy-MM-dd").format(endDate), stopFile.getString("number"));
    }

    private static boolean isAfter(Date first, Date second) {
        // Null-safe ordering test: false if either date is null, and equal dates are not after
        // each other.
        return first != null && second != null && first.after(second);
    }
}
