package kd.wtc.wtp.business.attfile.schedule;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;

/**
 * 考勤档案排班服务
 */
public final class AttFileScheduleService {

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
        Object count = WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "syncRoster", rosterSynDataList, async);
        if (variables != null) {
            variables.put("syncRosterCount", String.valueOf(count));
        }
    }
}
