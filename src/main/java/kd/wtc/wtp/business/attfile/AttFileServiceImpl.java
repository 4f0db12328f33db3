package kd.wtc.wtp.business.attfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.dto.AddAttFileParam;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案服务
 */
public final class AttFileServiceImpl {

    private static final AttFileServiceImpl INSTANCE = new AttFileServiceImpl();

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
        Set<Long> employeeIds = attFiles.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet());
        DynamicObject[] records = new HRBaseServiceHelper("hrpi_assignmentmag").loadDynamicObjectArray(
                new QFilter[]{new QFilter("employee.id", "in", employeeIds), filter});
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
        Date today = WTCDateUtils.getZeroDate(new Date());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String wsKey = AttFileScheduleConfig.WS.getKey();
        List<DynamicObject> saveList = new ArrayList<>();
        List<Map<String, String>> rosterSynDataList = new ArrayList<>();
        List<String> noWsNames = new ArrayList<>();
        for (DynamicObject attFile : param.getAttFiles()) {
            long boId = attFile.getLong("boid") != 0L ? attFile.getLong("boid") : attFile.getLong("id");
            if (boId == 0L) {
                boId = DB.genGlobalLongId();
            }
            attFile.set("id", boId);
            attFile.set("boid", boId);
            attFile.set("iscurrentversion", Boolean.TRUE);
            attFile.set("datastatus", DATA_STATUS_EFFECT);
            DynamicObject version = attFile.copy();
            version.set("id", DB.genGlobalLongId());
            version.set("iscurrentversion", Boolean.FALSE);
            version.set("sourcevid", boId);
            version.set("event", param.getMainBoId());
            attFile.set("sourcevid", version.getLong("id"));
            if (param.isSaved()) {
                FILE_HELPER.updateOne(attFile);
            } else {
                saveList.add(attFile);
            }
            saveList.add(version);
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
            Date startDate = attFile.getDate("startdate");
            if (startDate != null && startDate.before(today)) {
                param.getAccmtRecordReviseEvents().add(new AccmtRecordReviseEvent(boId, employeeId, startDate, "attfile_add"));
            }
            long wsId = WTCDynamicObjectUtils.getBaseDataId(attFile, wsKey);
            if (wsId == 0L) {
                noWsNames.add(attFile.getString("textname"));
                continue;
            }
            Map<String, String> rosterSynData = new HashMap<>(8);
            rosterSynData.put("boid", String.valueOf(boId));
            rosterSynData.put("employee", String.valueOf(employeeId));
            rosterSynData.put(wsKey, String.valueOf(wsId));
            rosterSynData.put("startdate", format.format(attFile.getDate("bsed")));
            rosterSynData.put("enddate", format.format(attFile.getDate("enddate")));
            rosterSynDataList.add(rosterSynData);
        }
        FILE_HELPER.save(saveList.toArray(new DynamicObject[0]));
        if (!noWsNames.isEmpty()) {
            WTCCacheUtils.getCache().put(WTCCacheUtils.getKey("wtp", "schedule_Msg" + param.getMainBoId()),
                    AttFileKDString.noWsNoRoster(String.join("、", noWsNames)));
        }
        return rosterSynDataList;
    }
}
