package kd.wtc.wtp.business.attfile;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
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
        log.info("attfile {} id:{} boid:{} employee:{} startdate:{} enddate:{} bsed:{} card:{}", step,
                attFile.get("id"), attFile.get("boid"), WTCDynamicObjectUtils.getBaseDataId(attFile, "employee"),
                attFile.getString("startdate"), attFile.getString("enddate"), attFile.getString("bsed"), attFile.getString("card"));
    }

    /** 考勤方式为打卡时考勤卡号必填 */
    public static boolean getCardIsMustInput(String mode) {
        return MODE_CARD.equals(mode);
    }

    /**
     * 考勤卡号不能被其他员工使用：本批之内，及 checkStore 时已有档案
     *
     * @param dataList  档案（isAttFile）或卡号排班行（员工取 attfileid.employee）
     * @param errMap    key=行在列表中的位置，value=错误信息
     */
    public static void checkCard(List<DynamicObject> dataList, Map<String, String> errMap, boolean isAttFile, boolean checkStore) {
        String employeeKey = isAttFile ? "employee" : "attfileid.employee";
        Map<String, Long> cardToEmployee = new HashMap<>();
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
            if (WTCStringUtils.isEmpty(card)) {
                continue;
            }
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(dy, employeeKey);
            Long owner = cardToEmployee.putIfAbsent(card, employeeId);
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
        if (hasRightVersions == null || startDate == null || endDate == null) {
            return null;
        }
        Date covered = HRDateTimeUtils.addDay(startDate, -1);
        List<DynamicObject> versions = hasRightVersions.stream().filter(dy -> dy.getDate("bsed") != null)
                .sorted(Comparator.comparing(dy -> dy.getDate("bsed"))).collect(Collectors.toList());
        for (DynamicObject version : versions) {
            if (version.getDate("bsed").after(HRDateTimeUtils.addDay(covered, 1))) {
                break;
            }
            Date bsled = version.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : version.getDate("bsled");
            covered = bsled.after(covered) ? bsled : covered;
        }
        return covered.before(endDate) ? AttFileKDString.noFileVersionAuth(WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate)) : null;
    }
}
