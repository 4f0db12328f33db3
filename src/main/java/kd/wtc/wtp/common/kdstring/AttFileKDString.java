package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案提示语
 */
public final class AttFileKDString {

    private static final String PROJECT = "wtc-wtp-opplugin";

    private AttFileKDString() {
    }

    /** 档案被锁定 */
    public static String existLockFile() {
        return ResManager.loadKDString("存在正被其他操作处理的考勤档案，请稍后再试。", "AttFileKDString_0", PROJECT);
    }

    /** 档案正在执行其他任务，参数为任务名称 */
    public static String fileLockedByTask(String taskName) {
        return String.format(ResManager.loadKDString("该员工的考勤档案正在执行“%s”，请稍后再试。", "AttFileKDString_1", PROJECT), taskName);
    }

    public static String getNoAssignmentErrTips(String date) {
        return String.format(ResManager.loadKDString("员工在%s没有有效的任职。", "AttFileKDString_2", PROJECT), date);
    }

    public static String getNoFindEmpPosOrg() {
        return ResManager.loadKDString("未找到员工的任职经历。", "AttFileKDString_3", PROJECT);
    }

    public static String getNoAssignmentAndDateErrTips(String date) {
        return String.format(ResManager.loadKDString("员工在%s没有行政组织下的任职经历。", "AttFileKDString_4", PROJECT), date);
    }

    public static String getNoPositionErrTips(String position) {
        return String.format(ResManager.loadKDString("员工在岗位“%s”下没有任职经历。", "AttFileKDString_5", PROJECT), position);
    }

    public static String getNoJobErrTips(String job) {
        return String.format(ResManager.loadKDString("员工在职位“%s”下没有任职经历。", "AttFileKDString_6", PROJECT), job);
    }

    public static String getNoAdminOrgErrTips(String adminOrg, String adminOrgAgain) {
        return String.format(ResManager.loadKDString("员工在行政组织“%1$s”下没有任职经历，请确认“%2$s”是否正确。", "AttFileKDString_7", PROJECT), adminOrg, adminOrgAgain);
    }

    public static String getInSamePositionHaveManyPosOrgRelErrTips(String position) {
        return String.format(ResManager.loadKDString("员工在岗位“%s”下有多条任职经历，请填写行政组织。", "AttFileKDString_8", PROJECT), position);
    }

    public static String getInSamePositionAndAdminOrgHaveManyPosOrgRelErrTips(String adminOrg, String position) {
        return String.format(ResManager.loadKDString("员工在行政组织“%1$s”的岗位“%2$s”下有多条任职经历。", "AttFileKDString_9", PROJECT), adminOrg, position);
    }

    public static String getInSameJobHaveManyPosOrgRelErrTips(String job) {
        return String.format(ResManager.loadKDString("员工在职位“%s”下有多条任职经历，请填写行政组织。", "AttFileKDString_10", PROJECT), job);
    }

    public static String getInSameJobAndAdminOrgHaveManyPosOrgRelErrTips(String adminOrg, String job) {
        return String.format(ResManager.loadKDString("员工在行政组织“%1$s”的职位“%2$s”下有多条任职经历。", "AttFileKDString_11", PROJECT), adminOrg, job);
    }

    public static String mulAssignmentTip(String date) {
        return String.format(ResManager.loadKDString("员工在%s有多条任职，已按主任职建档。", "AttFileKDString_12", PROJECT), date);
    }

    public static String getShiftPeriodOverlapTips(String beforeDate, String date) {
        return String.format(ResManager.loadKDString("%1$s的班次与%2$s新班制的班次时间重叠，请调整班制或生效日期。", "AttFileKDString_13", PROJECT), beforeDate, date);
    }

    public static String toBeEffectFileMsg() {
        return ResManager.loadKDString("该员工已有生效中的考勤档案，不能新增今天之后生效的档案。", "AttFileKDString_14", PROJECT);
    }

    public static String employeeMustInput() {
        return ResManager.loadKDString("请选择员工。", "AttFileKDString_15", PROJECT);
    }

    public static String startDateMustInput() {
        return ResManager.loadKDString("请填写开始日期。", "AttFileKDString_16", PROJECT);
    }

    public static String endDateBeforeStartDate() {
        return ResManager.loadKDString("结束日期不能早于开始日期。", "AttFileKDString_17", PROJECT);
    }

    /** 档案日期重叠，参数为已有档案的开始、结束日期 */
    public static String fileDateOverlap(String startDate, String endDate) {
        return String.format(ResManager.loadKDString("该员工在%1$s至%2$s已有考勤档案，日期不能重叠。", "AttFileKDString_18", PROJECT), startDate, endDate);
    }

    public static String startDateOutOfEmpPosOrgRel() {
        return ResManager.loadKDString("开始日期不在任职经历的有效期内。", "AttFileKDString_19", PROJECT);
    }

    public static String cardRepeat(String card) {
        return String.format(ResManager.loadKDString("考勤卡号“%s”已被其他员工使用。", "AttFileKDString_20", PROJECT), card);
    }

    /** 方案不可用，参数为方案名称 */
    public static String planUnavailable(String planName) {
        return String.format(ResManager.loadKDString("所选%s不存在或已禁用。", "AttFileKDString_21", PROJECT), planName);
    }

    /** 未设置班制，参数为档案名称 */
    public static String noWsNoRoster(String names) {
        return String.format(ResManager.loadKDString("%s未设置班制，不生成排班。", "AttFileKDString_22", PROJECT), names);
    }
}
