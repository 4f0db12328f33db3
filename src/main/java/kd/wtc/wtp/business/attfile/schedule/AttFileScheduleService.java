package kd.wtc.wtp.business.attfile.schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;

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

    /**
     * 按档案生成某方案的排班行（不含起止日期）：所属档案（boid、员工）与档案上该方案的值
     */
    public DynamicObject genNewFileSchDy(AttFileScheduleConfig config, long id, DynamicObject attFile) {
        DynamicObject schDy = new HRBaseServiceHelper(config.getPageNumber()).generateEmptyDynamicObject();
        schDy.set("id", id);
        DynamicObject fileRef = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        fileRef.set("id", attFile.getLong("boid"));
        fileRef.set("employee", attFile.get("employee"));
        schDy.set("attfileid", fileRef);
        schDy.set(config.getKey(), attFile.get(config.getKey()));
        return schDy;
    }

    /**
     * 班制排班行的花名册同步数据（boid、员工、班制、开始、结束日期），未选班制的行不同步
     */
    public List<Map<String, String>> getSyncRosterParam(DynamicObject[] wsSchDys) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String wsKey = AttFileScheduleConfig.WS.getKey();
        List<Map<String, String>> rosterSynDataList = new ArrayList<>(wsSchDys.length);
        for (DynamicObject wsSchDy : wsSchDys) {
            long wsId = WTCDynamicObjectUtils.getBaseDataId(wsSchDy, wsKey);
            if (wsId == 0L) {
                continue;
            }
            Map<String, String> rosterSynData = new HashMap<>(8);
            rosterSynData.put("boid", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(wsSchDy, "attfileid")));
            rosterSynData.put("employee", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(wsSchDy, "attfileid.employee")));
            rosterSynData.put(wsKey, String.valueOf(wsId));
            rosterSynData.put("startdate", format.format(wsSchDy.getDate("startdate")));
            rosterSynData.put("enddate", format.format(wsSchDy.getDate("enddate")));
            rosterSynDataList.add(rosterSynData);
        }
        return rosterSynDataList;
    }
}
