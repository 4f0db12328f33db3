package kd.wtc.wtp.business.attfile.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案方案校验
 */
public final class AttFileScheduleCheckService {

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
        Map<Long, List<String>> errMsgMap = new HashMap<>();
        for (DynamicObject dy : dataList) {
            for (AttFileScheduleConfig config : AttFileScheduleConfig.getAllBasePlanScheduleEnum()) {
                long planId = WTCDynamicObjectUtils.getBaseDataId(dy, config.getKey());
                if (planId == 0L) {
                    continue;
                }
                DynamicObject plan = new HRBaseServiceHelper(config.getEntityNumber()).loadSingle(planId);
                if (plan == null || "0".equals(plan.getString("enable"))) {
                    String planName = dy.getDataEntityType().getProperty(config.getKey()) == null ? config.getKey()
                            : dy.getDataEntityType().getProperty(config.getKey()).getDisplayName().toString();
                    errMsgMap.computeIfAbsent(dy.getLong("id"), k -> new ArrayList<>()).add(AttFileKDString.planUnavailable(planName));
                }
            }
        }
        return errMsgMap;
    }

    /**
     * 班制排班与员工前一天（其他档案）的班次是否重叠，由排班服务判断
     *
     * @param schDys  排班行，只校验班制页
     * @param fileDys 与排班行一一对应的档案
     * @return key=档案boid_班制id，value=是否重叠
     */
    public Map<String, Boolean> checkShiftOverlap(String pageNumber, List<DynamicObject> schDys, List<DynamicObject> fileDys) {
        if (!AttFileScheduleConfig.WS.getPageNumber().equals(pageNumber)) {
            return new HashMap<>();
        }
        String wsKey = AttFileScheduleConfig.WS.getKey();
        List<Map<String, Object>> queryParams = new ArrayList<>(schDys.size());
        for (int i = 0; i < schDys.size(); i++) {
            DynamicObject schDy = schDys.get(i);
            Map<String, Object> queryParam = new HashMap<>(8);
            queryParam.put("boid", WTCDynamicObjectUtils.getBaseDataId(schDy, "attfileid"));
            queryParam.put("employee", WTCDynamicObjectUtils.getBaseDataId(fileDys.get(i), "employee"));
            queryParam.put(wsKey, WTCDynamicObjectUtils.getBaseDataId(schDy, wsKey));
            queryParam.put("startdate", schDy.getDate("startdate"));
            queryParam.put("enddate", schDy.getDate("enddate"));
            queryParams.add(queryParam);
        }
        return (Map<String, Boolean>) WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "isShiftPeriodOverlap", new Object[]{queryParams});
    }

    /**
     * @return 班制排班重叠时的提示，否则null
     */
    public String checkShiftOverLapEntity(Map<String, Boolean> overlapMap, DynamicObject wsSchDy) {
        String key = WTCDynamicObjectUtils.getBaseDataId(wsSchDy, "attfileid") + "_"
                + WTCDynamicObjectUtils.getBaseDataId(wsSchDy, AttFileScheduleConfig.WS.getKey());
        if (!Boolean.TRUE.equals(overlapMap.get(key))) {
            return null;
        }
        Date startDate = wsSchDy.getDate("startdate");
        return AttFileKDString.getShiftPeriodOverlapTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(HRDateTimeUtils.addDay(startDate, -1L)),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate));
    }

    /**
     * @return 排班行所属档案的boid
     */
    public Set<Long> getCheckParam(DynamicObject[] schDys) {
        return Arrays.stream(schDys).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")).collect(Collectors.toSet());
    }

    /**
     * 考勤周期排班须连续：同一档案相邻两段之间不能有空档
     *
     * @return 有空档的档案的提示，没有时为null
     */
    public String attPeriodSerialCheck(Set<Long> fileBoIds) {
        DynamicObject[] periodSchDys = new HRBaseServiceHelper(AttFileScheduleConfig.PERIOD.getPageNumber())
                .loadDynamicObjectArray(new QFilter[]{new QFilter("attfileid", "in", fileBoIds)});
        Map<Long, List<DynamicObject>> fileSchMap = Arrays.stream(periodSchDys).sorted(Comparator.comparing(dy -> dy.getDate("startdate")))
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")));
        List<String> msgs = new ArrayList<>();
        fileSchMap.forEach((boId, schDys) -> {
            for (int i = 1; i < schDys.size(); i++) {
                Date gapStart = HRDateTimeUtils.addDay(schDys.get(i - 1).getDate("enddate"), 1L);
                if (gapStart.before(schDys.get(i).getDate("startdate"))) {
                    msgs.add(String.format(ResManager.loadKDString("考勤档案%1$s的考勤周期在%2$s至%3$s没有排班。",
                                    "AttFileScheduleCheckService_0", "wtc-wtp-opplugin"), new HRBaseServiceHelper("wtp_attfilebase").loadSingle(boId).getString("number"),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(gapStart),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(HRDateTimeUtils.addDay(schDys.get(i).getDate("startdate"), -1L))));
                }
            }
        });
        return msgs.isEmpty() ? null : String.join("\n", msgs);
    }
}
