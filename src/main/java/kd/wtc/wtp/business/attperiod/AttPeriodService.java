/*
 * Static rules for attendance cycles and their period entries. It snapshots each entry into the
 * entry history table and checks entries for duplicate names or codes, allowed code characters, end
 * dates before start dates, overlapping dates, deadline order, repeated year and month, and a year
 * and month that match the date attribution rule. Unnamed entries are named by year and month.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 考勤周期：考勤期间分录的校验与分录历史
 * 分录字段：begindate、enddate、mhsa（日期归属规则：1 按开始日期，2 按结束日期）、ascriptionyear、ascriptionmonth、
 * periodname、periodcode、seq、entrydeadline（期间截止时间）
 */
public final class AttPeriodService {

    /**
     * Resource project name passed to ResManager when message templates are looked up.
     */
    private static final String PROJECT = "wtc-wtp-business";

    private AttPeriodService() {
    }

    /**
     * 保存分录历史：每个分录行在 wtp_attperiodentryhis 生成一条快照（boid=分录ID，attperiod=考勤周期ID）
     */
    public static void snapEntryHisSaveHis(DynamicObject[] attPeriods) {
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper("wtp_attperiodentryhis");
        List<DynamicObject> hisList = new ArrayList<>();
        for (DynamicObject attPeriod : attPeriods) {
            // Ids are assigned before the snapshot so that boid and attperiod are never 0. They
            // are set on the period and entry objects themselves, so those objects keep the same
            // ids afterwards.
            ensureId(attPeriod);
            for (DynamicObject entry : attPeriod.getDynamicObjectCollection("attperiodentry")) {
                ensureId(entry);
                DynamicObject his = hisHelper.generateEmptyDynamicObject();
                // Copies every field except id, so each snapshot keeps its own new id.
                HRDynamicObjectUtils.copy(entry, his, Set.of("id"));
                his.set("boid", entry.getLong("id"));
                his.set("attperiod", attPeriod.getLong("id"));
                hisList.add(his);
            }
        }
        // All snapshots are saved in a single call.
        hisHelper.save(hisList.toArray(new DynamicObject[0]));
    }

    private static void ensureId(DynamicObject dy) {
        if (dy.getLong("id") == 0L) {
            dy.set("id", DB.genGlobalLongId());
        }
    }

    /**
     * 名称或编码是否与之前的行重复；未重复时记下本行行号
     */
    public static boolean validateDuplicateNameOrCode(DynamicObject entry, String key, Map<String, Long> seqMap) {
        String value = entry.getString(key);
        // Empty names or codes never count as duplicates and are not recorded.
        if (StringUtils.isEmpty(value)) {
            return false;
        }
        if (seqMap.containsKey(value)) {
            return true;
        }
        // The first row's seq stays in the map for the caller's message. For example, codes A, B,
        // A return false, false, true, and A stays mapped to the first row's seq.
        seqMap.put(value, entry.getLong("seq"));
        return false;
    }

    /**
     * 期间编码仅支持英文大小写、数字及“@#$%^&*[]-_.”
     */
    public static boolean validateCodeOrName(String code) {
        // An empty code passes. "P-01" passes, but "P 01" fails because a space is not in the
        // allowed set.
        return StringUtils.isEmpty(code) || code.matches("[A-Za-z0-9@#$%^&*\\[\\]\\-_.]+");
    }

    /**
     * 每个期间的结束日期不早于开始日期
     */
    public static boolean validateDate(DynamicObjectCollection entries) {
        // Rows missing either date are skipped. An end date equal to the begin date passes.
        return entries.stream().filter(e -> e.getDate("begindate") != null && e.getDate("enddate") != null)
                .noneMatch(e -> e.getDate("enddate").before(e.getDate("begindate")));
    }

    /**
     * 期间日期冲突：按开始日期排序后，下一期间的开始日期不晚于上一期间的结束日期即为冲突
     */
    public static String calculateDateConflict(DynamicObjectCollection entries) {
        List<DynamicObject> sorted = byBeginDate(entries);
        for (int i = 1; i < sorted.size(); i++) {
            // Only neighbours in begin-date order are compared. A period that begins on the same
            // day the previous one ends counts as an overlap. Only the first conflict is returned,
            // with the earlier row's seq first.
            if (!sorted.get(i).getDate("begindate").after(sorted.get(i - 1).getDate("enddate"))) {
                return ResManager.loadKDString("第{0}行与第{1}行的期间日期重叠，请修改。", "AttPeriodService_0", PROJECT,
                        sorted.get(i - 1).getLong("seq"), sorted.get(i).getLong("seq"));
            }
        }
        return null;
    }

    /**
     * 截止时间校验（按开始日期排序），返回三组期间名称：
     * 0 截止时间不晚于本期结束日期；1 截止时间不早于下期截止时间；2 截止时间不早于下期结束日期
     */
    public static List<List<String>> validateAllEntryDeadLine(DynamicObjectCollection entries) {
        // The three lists are kept in fixed order 0, 1, 2, and a period name can appear in several
        // of them.
        List<List<String>> result = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        List<DynamicObject> sorted = byBeginDate(entries);
        for (int i = 0; i < sorted.size(); i++) {
            DynamicObject entry = sorted.get(i);
            Date deadline = entry.getDate("entrydeadline");
            if (deadline == null) {
                // An entry without a deadline is skipped, but it can still be the next entry for
                // the one before it.
                continue;
            }
            String name = entry.getString("periodname");
            // A deadline equal to the entry's own end date lands in group 0.
            if (!deadline.after(entry.getDate("enddate"))) {
                result.get(0).add(name);
            }
            if (i + 1 < sorted.size()) {
                DynamicObject next = sorted.get(i + 1);
                // When the next entry has no deadline, only group 1 is skipped.
                if (next.getDate("entrydeadline") != null && !deadline.before(next.getDate("entrydeadline"))) {
                    result.get(1).add(name);
                }
                // Group 2 compares against the next entry's end date whether or not that entry has
                // a deadline.
                if (!deadline.before(next.getDate("enddate"))) {
                    result.get(2).add(name);
                }
            }
        }
        return result;
    }

    /**
     * 按行号顺序，截止时间单调递增
     */
    public static boolean validateIncreaseDate(DynamicObjectCollection entries) {
        // Entries are ordered by seq rather than by date, and empty deadlines are dropped. For
        // example, deadlines 5, empty, 7 pass, but 5, 5 fail because equal values are not
        // increasing.
        List<Date> deadlines = entries.stream().sorted(Comparator.comparingLong(e -> e.getLong("seq")))
                .map(e -> e.getDate("entrydeadline")).filter(Objects::nonNull).collect(Collectors.toList());
        for (int i = 1; i < deadlines.size(); i++) {
            if (!deadlines.get(i).after(deadlines.get(i - 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 所属年份+所属月份在期间之间不可重复
     */
    public static String checkYearMouthExist(DynamicObjectCollection entries) {
        Map<String, Long> seqMap = new HashMap<>(entries.size());
        for (DynamicObject entry : entries) {
            // The key joins the year and month strings with "-". Year Y and month M give "Y-M", so
            // repeats are found by exact text.
            String yearMonth = entry.getString("ascriptionyear") + "-" + entry.getString("ascriptionmonth");
            // putIfAbsent returns the first row's seq, so the message names the first row and then
            // the repeating one.
            Long seq = seqMap.putIfAbsent(yearMonth, entry.getLong("seq"));
            if (seq != null) {
                return ResManager.loadKDString("第{0}行与第{1}行的所属年份、所属月份重复，请修改。", "AttPeriodService_1", PROJECT,
                        seq, entry.getLong("seq"));
            }
        }
        return null;
    }

    /**
     * 日期归属规则：按开始日期（1）或结束日期（2）归属，该日期的年月须等于所属年份、所属月份
     */
    public static String checkDateAttributionRules(DynamicObjectCollection entries) {
        for (DynamicObject entry : entries) {
            // mhsa "2" takes the end date. Any other value, including empty, takes the begin date.
            // Rows without the chosen date are skipped.
            Date date = entry.getDate("2".equals(entry.getString("mhsa")) ? "enddate" : "begindate");
            if (date == null) {
                continue;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The year is compared as text with ascriptionyear. Calendar months count from 0, so 1
            // is added before comparing with the month field.
            if (!String.valueOf(calendar.get(Calendar.YEAR)).equals(entry.getString("ascriptionyear"))
                    || calendar.get(Calendar.MONTH) + 1 != entry.getInt("ascriptionmonth")) {
                return ResManager.loadKDString("第{0}行的所属年份、所属月份与日期归属规则不符，请修改。", "AttPeriodService_2", PROJECT,
                        entry.getLong("seq"));
            }
        }
        return null;
    }

    /**
     * 未填期间名称的分录以所属年月命名，如“2024年1月”
     */
    public static void handleBoName(DynamicObjectCollection entries) {
        // Only entries with an empty period name are renamed. The year and month are filled into
        // the resource template.
        entries.stream().filter(entry -> StringUtils.isEmpty(entry.getString("periodname"))).forEach(entry ->
                entry.set("periodname", ResManager.loadKDString("{0}年{1}月", "AttPeriodService_3", PROJECT,
                        entry.getString("ascriptionyear"), entry.getInt("ascriptionmonth"))));
    }

    private static List<DynamicObject> byBeginDate(DynamicObjectCollection entries) {
        // Drops rows missing either date, so the callers can compare dates without null checks.
        return entries.stream().filter(e -> e.getDate("begindate") != null && e.getDate("enddate") != null)
                .sorted(Comparator.comparing(e -> e.getDate("begindate"))).collect(Collectors.toList());
    }
}
