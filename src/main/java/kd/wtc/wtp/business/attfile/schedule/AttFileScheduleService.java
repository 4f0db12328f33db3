/*
 * Schedule helpers for attendance files. It calls the schedule service to sync the roster from work
 * schedules, builds roster-sync records and new schedule rows from a file, and checks that each
 * file has a work schedule starting on or before the file start. It also fills missing schedule
 * dates from the file and sets the file version and org in effect on the schedule's end date.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案排班服务
 */
public final class AttFileScheduleService {

    /**
     * The class has no fields, so this shared instance is stateless.
     */
    private static final AttFileScheduleService INSTANCE = new AttFileScheduleService();

    private AttFileScheduleService() {
    }

    public static AttFileScheduleService getInstance() {
        return INSTANCE;
    }

    /**
     * 按档案的班制同步花名册（排班服务），同步条数记入操作变量 syncRosterCount
     *
     * @param async             是否由排班服务异步执行
     * @param rosterSynDataList 花名册同步数据
     * @param variables         操作变量，可为null
     */
    public void fileSyncRoster(boolean async, List<Map<String, String>> rosterSynDataList, Map<String, String> variables) {
        // Passes the list and the async flag to the schedule service. String.valueOf turns a null
        // return into the text "null".
        Object count = WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "syncRoster", rosterSynDataList, async);
        if (variables != null) {
            variables.put("syncRosterCount", String.valueOf(count));
        }
    }

    /**
     * 按档案生成某方案的排班行（不含起止日期）：所属档案（boid、员工）与档案上该方案的值
     */
    public DynamicObject genNewFileSchDy(AttFileScheduleConfig config, long id, DynamicObject attFile) {
        // Builds an empty row of the config's page entity with an id chosen by the caller.
        DynamicObject schDy = new HRBaseServiceHelper(config.getPageNumber()).generateEmptyDynamicObject();
        schDy.set("id", id);
        // fileRef is a new reference object, not a loaded record. It carries the file's boid, not
        // the version id, plus the employee value copied from the file.
        DynamicObject fileRef = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        fileRef.set("id", attFile.getLong("boid"));
        fileRef.set("employee", attFile.get("employee"));
        schDy.set("attfileid", fileRef);
        // The config key names the plan field on both the file and the schedule entity, so the
        // value is copied under the same key.
        schDy.set(config.getKey(), attFile.get(config.getKey()));
        return schDy;
    }

    /**
     * 班制排班的花名册同步数据（boid、attFileBoId、员工、班制、开始、结束日期）
     */
    public List<Map<String, String>> getSyncRosterParam(DynamicObject[] schedules) {
        String wsKey = AttFileScheduleConfig.WS.getKey();
        List<Map<String, String>> dataList = new ArrayList<>(schedules.length);
        for (DynamicObject schedule : schedules) {
            long wsId = WTCDynamicObjectUtils.getBaseDataId(schedule, wsKey);
            // Rows of other schedule entities, and work-schedule rows without a work schedule,
            // produce no sync data.
            if (!AttFileScheduleConfig.WS.getPageNumber().equals(schedule.getDataEntityType().getName()) || wsId == 0L) {
                continue;
            }
            long boId = WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid");
            // The employee is read through the schedule's attfileid reference.
            Map<String, String> data = rosterSynData(boId, WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid.employee"),
                    wsId, schedule.getDate("startdate"), schedule.getDate("enddate"));
            // Stores the boid a second time under attFileBoId, next to "boid".
            data.put("attFileBoId", String.valueOf(boId));
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * 一条花名册同步数据：档案boid、员工、班制、开始与结束日期
     */
    public static Map<String, String> rosterSynData(long boId, long employeeId, long wsId, Date startDate, Date endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, String> data = new HashMap<>(8);
        data.put("boid", String.valueOf(boId));
        data.put("employee", String.valueOf(employeeId));
        data.put(AttFileScheduleConfig.WS.getKey(), String.valueOf(wsId));
        // Both dates must be set before this call, since SimpleDateFormat cannot format null. They
        // are written as yyyy-MM-dd strings.
        data.put("startdate", format.format(startDate));
        data.put("enddate", format.format(endDate));
        return data;
    }

    /**
     * 档案须有从开始日期起生效的班制排班
     *
     * @return 不满足的档案提示，没有时为空串
     */
    public String validateWsSchedule(Set<Long> attFileBoIds) {
        HRBaseServiceHelper wsHelper = new HRBaseServiceHelper(AttFileScheduleConfig.WS.getPageNumber());
        List<String> msgs = new ArrayList<>();
        for (DynamicObject attFile : new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", attFileBoIds)})) {
            Date fileStart = attFile.getDate("startdate");
            // One query is made per file. A file with no work-schedule rows always fails, because
            // anyMatch on an empty stream is false. A row starting on the file's start date counts
            // as covering it. A file without a start date passes if it has any row.
            boolean covered = Arrays.stream(wsHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("attfileid", "=", attFile.getLong("id"))}))
                    .anyMatch(ws -> fileStart == null || !ws.getDate("startdate").after(fileStart));
            if (!covered) {
                msgs.add(AttFileKDString.wsNotFromFileStart(attFile.getString("number")));
            }
        }
        // Messages are joined by newlines. When every file passes, the result is an empty string.
        return String.join("\n", msgs);
    }

    /** 时序排班：未填的生效、失效日期取档案的开始、结束日期 */
    public void setStartEndDate(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject schedule) {
        // The current row is the file row whose id equals the boid. Without one, the dates are
        // left unchanged.
        DynamicObject current = currentFile(attFileGroupMap, schedule);
        if (current == null) {
            return;
        }
        // Only empty dates are filled, so dates the user entered are kept.
        if (schedule.getDate("startdate") == null) {
            schedule.set("startdate", current.getDate("startdate"));
        }
        if (schedule.getDate("enddate") == null) {
            // An open file end becomes the maximum end date rather than null.
            schedule.set("enddate", current.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : current.getDate("enddate"));
        }
    }

    /** 非时序排班：未填的失效日期取最大日期 */
    public void setPlanEndDate(DynamicObject schedule) {
        if (schedule.getDate("enddate") == null) {
            schedule.set("enddate", WTCDateUtils.getMaxEndDate());
        }
    }

    /** 设置失效日期所在的档案版本及其考勤管理组织 */
    public void setEndDateAttFileVid(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject schedule, String pageId) {
        List<DynamicObject> rows = attFileGroupMap.get(WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid"));
        // The end date field name depends on the page. Without an end date, or without rows for
        // the file, nothing is set.
        Date endDate = schedule.getDate(AttFileScheduleConfig.getDateStrByPageNumber(false, pageId));
        if (rows == null || endDate == null) {
            return;
        }
        // AttFileServiceImpl.versionAt picks the version for the end date from the file's rows.
        // The schedule then takes both the version and that version's org.
        DynamicObject version = AttFileServiceImpl.versionAt(rows, endDate);
        schedule.set("attfilevid", version);
        schedule.set("org", version.get("org"));
    }

    private static DynamicObject currentFile(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject schedule) {
        long boId = WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid");
        // Rows in the group whose id differs from the boid are skipped. An unknown boid yields
        // null.
        return attFileGroupMap.getOrDefault(boId, List.of()).stream().filter(dy -> dy.getLong("id") == boId).findFirst().orElse(null);
    }
}
