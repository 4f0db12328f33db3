package kd.wtc.wtp.business.attfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * @Description 考勤档案修改核心校验
 */
public final class AttFileModifyCheckService {

    private static final AttFileModifyCheckService INSTANCE = new AttFileModifyCheckService();

    private AttFileModifyCheckService() {
    }

    public static AttFileModifyCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 档案员工的其他停止考勤的档案
     *
     * @return key=档案boid，value=同一员工开始日期最晚的其他停止考勤档案
     */
    public Map<Long, DynamicObject> getExistAttStopFileMap(List<Long> attFileBoIds) {
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,boid,employee", attFileBoIds);
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setEmployeeSetIds(attFiles.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet()));
        List<DynamicObject> stopFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).stream()
                .filter(dy -> AttStatusEnum.ATT_STOP.getCode().equals(dy.getString("atttag.attendstatus")) && dy.getDate("startdate") != null)
                .collect(Collectors.toList());
        Map<Long, DynamicObject> stopFileMap = new HashMap<>(attFiles.size());
        for (DynamicObject attFile : attFiles) {
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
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
        if (stopFile == null || endDate == null || stopFile.getDate("startdate").after(endDate)) {
            return null;
        }
        return String.format(ResManager.loadKDString("截至%1$s员工另有停止考勤的考勤档案“%2$s”。", "AttFileModifyCheckService_3",
                "wtc-wtp-opplugin"), new SimpleDateFormat("yyyy-MM-dd").format(endDate), stopFile.getString("number"));
    }
}
