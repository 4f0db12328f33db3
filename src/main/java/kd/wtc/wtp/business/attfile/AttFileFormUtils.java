/*
 * Static helpers for attendance file forms and operations: log a file's key fields, tell whether
 * the attendance mode needs a card number, reject card numbers already used by another employee,
 * check that the user's permitted versions cover a date range, and report discarded files. It also
 * moves a version's effective date, ends the previous version the day before, and can shift the
 * file's schedules that started or ended on the old date.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案表单工具
 */
public final class AttFileFormUtils {

    /** 考勤方式：打卡，需要考勤卡号 */
    private static final String MODE_CARD = "1";

    private AttFileFormUtils() {
    }

    /** 记录档案的主要字段 */
    public static void logAttFileField(DynamicObject attFile, String step, Log log) {
        // Dates and the card are read as strings, while employee is logged as its base data id.
        log.info("attfile {} id:{} boid:{} employee:{} startdate:{} enddate:{} bsed:{} card:{}", step,
                attFile.get("id"), attFile.get("boid"), WTCDynamicObjectUtils.getBaseDataId(attFile, "employee"),
                attFile.getString("startdate"), attFile.getString("enddate"), attFile.getString("bsed"), attFile.getString("card"));
    }

    /** 考勤方式为打卡时考勤卡号必填 */
    public static boolean getCardIsMustInput(String mode) {
        // Only the exact code "1" makes the card required; null or any other code returns false.
        return MODE_CARD.equals(mode);
    }

    /**
     * 考勤卡号不能被其他员工使用：本批之内，及 checkStore 时已有档案
     *
     * @param dataList  档案（isAttFile）或卡号排班行（员工取 attfileid.employee）
     * @param errMap    key=行在列表中的位置，value=错误信息
     */
    public static void checkCard(List<DynamicObject> dataList, Map<String, String> errMap, boolean isAttFile, boolean checkStore) {
        // Card schedule rows do not hold the employee themselves, so it is read through their
        // attendance file.
        String employeeKey = isAttFile ? "employee" : "attfileid.employee";
        Map<String, Long> cardToEmployee = new HashMap<>();
        // With checkStore, the map is filled from stored files before any batch row, so a stored
        // owner takes precedence over the batch; putIfAbsent keeps the first stored owner when
        // several stored files share a card.
        if (checkStore) {
            Set<String> cards = dataList.stream().map(dy -> dy.getString("card"))
                    .filter(WTCStringUtils::isNotEmpty).collect(Collectors.toSet());
            AttFileQueryParam queryParam = new AttFileQueryParam(false);
            queryParam.setqFilter(new QFilter("card", "in", cards));
            queryParam.setProperties("card,employee");
            AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).forEach(dy ->
                    cardToEmployee.putIfAbsent(dy.getString("card"), WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));
        }
        for (int index = 0; index < dataList.size(); index++) {
            DynamicObject dy = dataList.get(index);
            String card = dy.getString("card");
            // Rows with no card are skipped and never claim a card.
            if (WTCStringUtils.isEmpty(card)) {
                continue;
            }
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(dy, employeeKey);
            // putIfAbsent returns the earlier owner, so the first row with a card claims it and
            // later rows are compared against it. Example: rows 0 and 2 carry the same card for
            // different employees and nothing is stored; row 0 claims it and row 2 gets the repeat
            // error under key "2".
            Long owner = cardToEmployee.putIfAbsent(card, employeeId);
            // The same employee repeating a card on several rows is allowed; only a different
            // owner raises the error.
            if (owner != null && owner != employeeId) {
                errMap.put(String.valueOf(index), AttFileKDString.cardRepeat(card));
            }
        }
    }

    /**
     * 当前用户须有权访问覆盖 startDate 至 endDate 的档案版本
     *
     * @param hasRightVersions 有权限的档案版本，null 时不校验
     * @return 无权限时的提示，有权限时为null
     */
    public static String checkIfHavaAuth(Date startDate, Date endDate, List<DynamicObject> hasRightVersions) {
        // A missing permission list or a missing date means no check and no message.
        if (hasRightVersions == null || startDate == null || endDate == null) {
            return null;
        }
        // covered holds the last day known to be permitted; starting it the day before startDate
        // means coverage only begins if some version starts on or before startDate.
        Date covered = HRDateTimeUtils.addDay(startDate, -1);
        // Versions without an effective date are dropped and the rest sorted by effective date, so
        // coverage can grow in one pass.
        List<DynamicObject> versions = hasRightVersions.stream().filter(dy -> dy.getDate("bsed") != null)
                .sorted(Comparator.comparing(dy -> dy.getDate("bsed"))).collect(Collectors.toList());
        for (DynamicObject version : versions) {
            // A version starting later than the day after covered leaves a gap, and since the list
            // is sorted no later version can close it.
            if (version.getDate("bsed").after(HRDateTimeUtils.addDay(covered, 1))) {
                break;
            }
            Date bsled = version.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : version.getDate("bsled");
            // An open version end counts as the maximum date. Example: start day 1, end day 20,
            // versions day 1 to day 10 and day 11 with no end: covered moves to day 10, then to
            // the maximum, so null is returned; if the second began on day 13 the loop stops at
            // day 10 and the message is returned.
            covered = bsled.after(covered) ? bsled : covered;
        }
        return covered.before(endDate) ? AttFileKDString.noFileVersionAuth(WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate)) : null;
    }

    /**
     * @param id 档案当前行或版本的id
     * @return 档案已废弃时的提示，否则null
     */
    public static String checkAttFileIsDiscard(long id) {
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject fileDy = fileHelper.loadSingle(id);
        // The row for id may be a version, so the current row is loaded by boid, whose id equals
        // the boid; discard status is read from that current row.
        DynamicObject current = fileDy == null ? null : fileHelper.loadSingle(fileDy.getLong("boid"));
        // A row missing on either load returns null just like a usable file; only usablestatus
        // "-1" yields the message.
        if (current == null || !"-1".equals(current.getString("usablestatus"))) {
            return null;
        }
        return String.format(ResManager.loadKDString("考勤档案%s已废弃，无法操作。", "AttFileFormUtils_0", "wtc-wtp-opplugin"),
                current.getString("number"));
    }

    /**
     * 修订版本的生效日期：前一版本截止到新生效日期前一天，当前行指向该版本时同步；syncPlan 时档案在原生效日期
     * 开始（或前一天结束）的排班一并移到新日期
     */
    public static void saveReviseInfo(long versionId, Date bsed, boolean syncPlan) {
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject version = fileHelper.loadSingle(versionId);
        Date oldBsed = version.getDate("bsed");
        // The version before this one is recognized by ending exactly the day before the old
        // effective date.
        Date oldBeforeDate = HRDateTimeUtils.addDay(oldBsed, -1L);
        Date beforeDate = HRDateTimeUtils.addDay(bsed, -1L);
        long boId = version.getLong("boid");
        // The version is stored first; the loop below reloads the rows of the boid and skips this
        // version by id.
        version.set("bsed", bsed);
        fileHelper.updateOne(version);
        for (DynamicObject fileDy : fileHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boId)})) {
            // Example: old effective date day 10, new day 15: a non-current row ending day 9 is
            // moved to end day 14, while rows ending on other days are left alone.
            if (fileDy.getLong("id") != versionId && !fileDy.getBoolean("iscurrentversion") && oldBeforeDate.equals(fileDy.getDate("bsled"))) {
                fileDy.set("bsled", beforeDate);
                fileHelper.updateOne(fileDy);
            } else if (fileDy.getBoolean("iscurrentversion") && fileDy.getLong("sourcevid") == versionId) {
                fileDy.set("bsed", bsed);
                fileHelper.updateOne(fileDy);
            }
        }
        if (!syncPlan) {
            return;
        }
        // Every schedule type is scanned; each lives in its own entity and is linked to the file
        // by boid.
        for (AttFileScheduleConfig config : AttFileScheduleConfig.values()) {
            HRBaseServiceHelper schHelper = new HRBaseServiceHelper(config.getPageNumber());
            for (DynamicObject schDy : schHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("attfileid", "=", boId)})) {
                // Only one side moves per schedule: one that started on the old date now starts on
                // the new date; otherwise one that ended the day before the old date now ends the
                // day before the new one. Schedules matching neither are not written.
                if (oldBsed.equals(schDy.getDate("startdate"))) {
                    schDy.set("startdate", bsed);
                } else if (oldBeforeDate.equals(schDy.getDate("enddate"))) {
                    schDy.set("enddate", beforeDate);
                } else {
                    continue;
                }
                schHelper.updateOne(schDy);
            }
        }
    }
}
