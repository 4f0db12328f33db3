package kd.wtc.wtp.business.attfile.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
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
            for (AttFileScheduleConfig config : AttFileScheduleConfig.values()) {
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
}
