/*
 * Parameters for trimming attendance file schedules: the file rows grouped by business id (grouped
 * from a flat list in the setter), the schedule types to trim, whether duplicate start dates should
 * raise an error, and the main business id stamped on changed schedules.
 */
package kd.wtc.wtp.business.attfile.dto;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;

/**
 * 考勤档案排班裁剪参数
 */
public class AttFileScheduleCutParam {

    /** 档案BOID -> 档案（当前行及版本） */
    private Map<Long, List<DynamicObject>> fileVersionMap;
    /** 需裁剪的排班 */
    private Set<AttFileScheduleConfig> updateScheduleEnumSet;
    /** 是否校验生效日期重复 */
    private boolean check;
    /** 主业务ID */
    private long mainBoId;

    public Map<Long, List<DynamicObject>> getFileVersionMap() {
        return fileVersionMap;
    }

    public void setFileVersionMap(List<DynamicObject> attFiles) {
        this.fileVersionMap = attFiles.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    public Set<AttFileScheduleConfig> getUpdateScheduleEnumSet() {
        return updateScheduleEnumSet;
    }

    public void setUpdateScheduleEnumSet(Set<AttFileScheduleConfig> updateScheduleEnumSet) {
        this.updateScheduleEnumSet = updateScheduleEnumSet;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public long getMainBoId() {
        return mainBoId;
    }

    public void setMainBoId(long mainBoId) {
        this.mainBoId = mainBoId;
    }
}
