/*
 * Query helper for attendance info records (wtp_attinfo). It loads the records that match the given
 * employees and attendance files and maps them by file id, keeping the first record per file. The
 * selectFields argument is not used; whole rows are loaded. Used by the attendance info save step.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * 考勤档案相关数据查询
 */
public final class AttFileServiceHelper {

    private static final AttFileServiceHelper INSTANCE = new AttFileServiceHelper();

    private AttFileServiceHelper() {
    }

    public static AttFileServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 查询已存的考勤档案信息（wtp_attinfo），按考勤档案ID分组，同一档案取第一条
     *
     * @param employeeIds 人员ID
     * @param attFileIds 考勤档案ID
     * @param selectFields 查询字段（按整行加载）
     * @return key=考勤档案ID，value=考勤档案信息
     */
    public Map<Long, DynamicObject> queryAttInfoDyMap(Set<Long> employeeIds, Set<Long> attFileIds, String selectFields) {
        DynamicObject[] attInfoDys = HRBaseServiceHelper.create("wtp_attinfo").loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee", "in", employeeIds), new QFilter("attfile", "in", attFileIds)});
        return Arrays.stream(attInfoDys).collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfile"),
                Function.identity(), (first, second) -> first));
    }
}
