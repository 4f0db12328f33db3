/*
 * Localized message texts for attendance-file operations, kept in one static utility class. Covers
 * file locking, discard and resign rollback, missing or ambiguous employment records, date and card
 * checks, unavailable plans, frozen schedules, schedule effective dates, import duplicates, period
 * continuity and version permissions. Methods that take arguments fill them into the message with
 * String.format.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案提示语
 */
public final class AttFileKDString {

    /**
     * Every message in this class is loaded from this resource project under its own key, so
     * changing this value affects the lookup of all of them.
     */
    private static final String PROJECT = "wtc-wtp-opplugin";

    /**
     * Static access only: no instances.
     */
    private AttFileKDString() {
    }

    /** 档案被锁定 */
    public static String existLockFile() {
        // Key numbers do not follow method order (this is _0, the next is _23). Each key must stay
        // unique within the project, because it names exactly one text.
        return ResManager.loadKDString("存在正被其他操作处理的考勤档案，请稍后再试。", "AttFileKDString_0", PROJECT);
    }

    /** 废弃失败 */
    public static String fileDiscardFail() {
        return ResManager.loadKDString("考勤档案废弃失败，请刷新后重试。", "AttFileKDString_23", PROJECT);
    }

    public static String fileDiscardedToResignFile() {
        return ResManager.loadKDString("已废弃的考勤档案不能离职回退。", "AttFileKDString_24", PROJECT);
    }

    public static String lastFileNotStop() {
        return ResManager.loadKDString("员工最新的考勤档案不是停止考勤状态，不能离职回退。", "AttFileKDString_25", PROJECT);
    }

    /** 参数为员工最新档案的编号 */
    public static String resignRollBackLastFile(String number) {
        // The number is shown inside quotes in the sentence.
        return String.format(ResManager.loadKDString("只能对员工最新的考勤档案“%s”离职回退。", "AttFileKDString_26", PROJECT), number);
    }

    /** 离职回退后未设置班制的档案，参数为档案名称 */
    public static String rollbackFileOnly(String names) {
        // The names string is inserted as given at the start of the sentence. No joining or
        // separators are added here, so a caller with several files passes them already joined.
        return String.format(ResManager.loadKDString("%s未设置班制，仅回退了考勤档案，请手动安排排班。", "AttFileKDString_27", PROJECT), names);
    }

    /** 档案正在执行其他任务，参数为任务名称 */
    public static String fileLockedByTask(String taskName) {
        // The task name is shown inside quotes. This method does no lookup of its own.
        return String.format(ResManager.loadKDString("该员工的考勤档案正在执行“%s”，请稍后再试。", "AttFileKDString_1", PROJECT), taskName);
    }

    public static String getNoAssignmentErrTips(String date) {
        // The date arrives as a ready string. Nothing in this class formats dates.
        return String.format(ResManager.loadKDString("员工在%s没有有效的任职。", "AttFileKDString_2", PROJECT), date);
    }

    public static String getNoFindEmpPosOrg() {
        return ResManager.loadKDString("未找到员工的任职经历。", "AttFileKDString_3", PROJECT);
    }

    public static String getNoAssignmentAndDateErrTips(String date) {
        // Same date placeholder as getNoAssignmentErrTips, but this message is about records under
        // an administrative organization.
        return String.format(ResManager.loadKDString("员工在%s没有行政组织下的任职经历。", "AttFileKDString_4", PROJECT), date);
    }

    public static String getNoPositionErrTips(String position) {
        return String.format(ResManager.loadKDString("员工在岗位“%s”下没有任职经历。", "AttFileKDString_5", PROJECT), position);
    }

    public static String getNoJobErrTips(String job) {
        return String.format(ResManager.loadKDString("员工在职位“%s”下没有任职经历。", "AttFileKDString_6", PROJECT), job);
    }

    public static String getNoAdminOrgErrTips(String adminOrg, String adminOrgAgain) {
        // Positional placeholders let a translation reorder the two values. adminOrg fills %1$s
        // and adminOrgAgain fills %2$s.
        return String.format(ResManager.loadKDString("员工在行政组织“%1$s”下没有任职经历，请确认“%2$s”是否正确。", "AttFileKDString_7", PROJECT), adminOrg, adminOrgAgain);
    }

    public static String getInSamePositionHaveManyPosOrgRelErrTips(String position) {
        return String.format(ResManager.loadKDString("员工在岗位“%s”下有多条任职经历，请填写行政组织。", "AttFileKDString_8", PROJECT), position);
    }

    public static String getInSamePositionAndAdminOrgHaveManyPosOrgRelErrTips(String adminOrg, String position) {
        // adminOrg fills %1$s and position fills %2$s, in parameter order.
        return String.format(ResManager.loadKDString("员工在行政组织“%1$s”的岗位“%2$s”下有多条任职经历。", "AttFileKDString_9", PROJECT), adminOrg, position);
    }

    public static String getInSameJobHaveManyPosOrgRelErrTips(String job) {
        return String.format(ResManager.loadKDString("员工在职位“%s”下有多条任职经历，请填写行政组织。", "AttFileKDString_10", PROJECT), job);
    }

    public static String getInSameJobAndAdminOrgHaveManyPosOrgRelErrTips(String adminOrg, String job) {
        // Same layout as the position variant: adminOrg first, then job.
        return String.format(ResManager.loadKDString("员工在行政组织“%1$s”的职位“%2$s”下有多条任职经历。", "AttFileKDString_11", PROJECT), adminOrg, job);
    }

    public static String mulAssignmentTip(String date) {
        // A notice rather than a rejection: the text says the file was built on the primary
        // assignment.
        return String.format(ResManager.loadKDString("员工在%s有多条任职，已按主任职建档。", "AttFileKDString_12", PROJECT), date);
    }

    public static String getShiftPeriodOverlapTips(String beforeDate, String date) {
        // beforeDate fills %1$s and the new shift system's date fills %2$s.
        return String.format(ResManager.loadKDString("%1$s的班次与%2$s新班制的班次时间重叠，请调整班制或生效日期。", "AttFileKDString_13", PROJECT), beforeDate, date);
    }

    public static String toBeEffectFileMsg() {
        // Takes no arguments; the rule about files effective after today is fixed in the text.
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
        // AttFileTransferService passes an empty end date for an open-ended stored file, so the
        // sentence then shows nothing after the range word.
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
        // The plan name is inserted directly into the sentence, with no quotes around it.
        return String.format(ResManager.loadKDString("所选%s不存在或已禁用。", "AttFileKDString_21", PROJECT), planName);
    }

    /** 未设置班制，参数为档案名称 */
    public static String noWsNoRoster(String names) {
        // Like rollbackFileOnly, names are inserted unjoined at the start of the sentence.
        return String.format(ResManager.loadKDString("%s未设置班制，不生成排班。", "AttFileKDString_22", PROJECT), names);
    }

    /** 排班在档案封存期内，参数为档案编号、封存开始、结束日期 */
    public static String getFileSchFrozenTips(String number, String startDate, String endDate) {
        // Three positional values: file number, then the frozen range's start and end.
        return String.format(ResManager.loadKDString("考勤档案“%1$s”已封存（%2$s至%3$s），不能变更封存期内的排班。", "AttFileKDString_28", PROJECT), number, startDate, endDate);
    }

    public static String getFileSchFrozenTipsSeqOne(String startDate, String endDate) {
        // The variant without a file number: only the frozen start and end fill %1$s and %2$s.
        return String.format(ResManager.loadKDString("考勤档案已封存（%1$s至%2$s），不能变更封存期内的排班。", "AttFileKDString_29", PROJECT), startDate, endDate);
    }

    public static String getFileSchFrozenTipsSeq(String row, String startDate, String endDate) {
        // The row variant: row fills %1$s and prefixes the message, followed by the frozen start
        // and end.
        return String.format(ResManager.loadKDString("第%1$s行：考勤档案已封存（%2$s至%3$s），不能变更封存期内的排班。", "AttFileKDString_30", PROJECT), row, startDate, endDate);
    }

    /** 第一条排班的生效日期须为档案开始日期，参数为档案开始日期 */
    public static String firstStartDateTip(String startDate) {
        // The start date is the file's start date, which the first schedule's effective date must
        // equal.
        return String.format(ResManager.loadKDString("第一条排班的生效日期须等于考勤档案的开始日期%s。", "AttFileKDString_31", PROJECT), startDate);
    }

    /** 排班生效日期重复，参数为档案编号、日期 */
    public static String scheduleStartDateRepeat(String number, String date) {
        // The file number fills %1$s and the repeated effective date fills %2$s.
        return String.format(ResManager.loadKDString("考勤档案“%1$s”有多条排班在%2$s生效。", "AttFileKDString_32", PROJECT), number, date);
    }

    /** 参数为档案编号 */
    public static String wsNotFromFileStart(String number) {
        // Only the file number is inserted, in quotes.
        return String.format(ResManager.loadKDString("考勤档案“%s”没有从开始日期起生效的班制安排。", "AttFileKDString_33", PROJECT), number);
    }

    /** 参数为档案的开始、结束日期 */
    public static String scheduleOutOfFile(String startDate, String endDate) {
        // Both dates bound the file's attendance period shown in brackets.
        return String.format(ResManager.loadKDString("生效日期须在考勤档案的考勤期间（%1$s至%2$s）内。", "AttFileKDString_34", PROJECT), startDate, endDate);
    }

    /** 参数为档案编号 */
    public static String scheduleHaveBeenSet(String number) {
        // Used when the schedule already exists on the file; the text points the user to an update
        // import.
        return String.format(ResManager.loadKDString("考勤档案“%s”已设置过该排班，请使用更新导入。", "AttFileKDString_35", PROJECT), number);
    }

    /** 参数为档案编号 */
    public static String scheduleImportRepeat(String number) {
        // Differs from scheduleHaveBeenSet: the duplicate lies within the imported rows
        // themselves.
        return String.format(ResManager.loadKDString("导入数据中考勤档案“%s”有多条该排班。", "AttFileKDString_36", PROJECT), number);
    }

    /** 参数为档案编号、未安排考勤周期的日期 */
    public static String periodNotSerial(String number, String date) {
        // The date is where the gap in period arrangement begins; the file number fills %1$s.
        return String.format(ResManager.loadKDString("考勤档案“%1$s”自%2$s起没有考勤周期安排，考勤周期须连续。", "AttFileKDString_37", PROJECT), number, date);
    }

    /** 参数为开始、结束日期 */
    public static String noFileVersionAuth(String startDate, String endDate) {
        // The start and end fill the version period for which permission is missing.
        return String.format(ResManager.loadKDString("没有%1$s至%2$s期间考勤档案版本的权限。", "AttFileKDString_38", PROJECT), startDate, endDate);
    }
}
