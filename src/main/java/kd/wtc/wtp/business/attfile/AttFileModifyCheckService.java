package kd.wtc.wtp.business.attfile;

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
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.business.attfile.dto.CheckModifyAttFileParam;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * @Description 考勤档案修改核心校验：日期先后，与同一员工的其他考勤档案日期不能重叠
 */
public final class AttFileModifyCheckService {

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
        queryParam.setEmployeeSetIds(fileDys.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet()));
        Map<Long, List<DynamicObject>> employeeFileMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));
        for (int i = 0; i < fileDys.size(); i++) {
            DynamicObject fileDy = fileDys.get(i);
            Set<String> tips = new LinkedHashSet<>();
            if (isAfter(fileDy.getDate("bsed"), fileDy.getDate("bsled"))) {
                tips.add(ResManager.loadKDString("生效日期不能晚于失效日期。", "AttFileModifyCheckService_0", "wtc-wtp-opplugin"));
            }
            Date startDate = fileDy.getDate("startdate");
            Date endDate = fileDy.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : fileDy.getDate("enddate");
            if (isAfter(startDate, endDate)) {
                tips.add(AttFileKDString.endDateBeforeStartDate());
            } else if (startDate != null) {
                for (DynamicObject other : employeeFileMap.getOrDefault(WTCDynamicObjectUtils.getBaseDataId(fileDy, "employee"), List.of())) {
                    Date otherEnd = other.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : other.getDate("enddate");
                    if (other.getLong("boid") != fileDy.getLong("boid") && other.getDate("startdate") != null
                            && WTCDateUtils.hasIntersectionLCRC(startDate, endDate, other.getDate("startdate"), otherEnd)) {
                        tips.add(AttFileKDString.fileDateOverlap(WTCInteDateUtil.formatDateBySysTzAndUserFmt(other.getDate("startdate")),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(otherEnd)));
                    }
                }
            }
            if (!tips.isEmpty()) {
                result.put(i, tips);
            }
        }
        return result;
    }

    private static boolean isAfter(Date first, Date second) {
        return first != null && second != null && first.after(second);
    }
}
