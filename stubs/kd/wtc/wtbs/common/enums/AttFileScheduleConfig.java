// Stand-in for the sibling base-services application's attendance-file plan configuration: for
// each plan, its field on the file, the page (entity) of its schedule rows and the base data it
// refers to (none for a plain value).
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleConfig {

    /** 班制 */
    WS("workschedule", "wtp_attfilews", "wtbd_workschedule"),
    /** 考勤周期 */
    PERIOD("period", "wtp_attfileperiod", "wtp_attperiod"),
    /** 考勤卡号 */
    CARD("card", "wtp_attfilecard", null),
    /** 考勤方式 */
    MODE("mode", "wtp_attfilemode", null),
    /** 补卡方案（规则方案，不分时序） */
    SUPPLE("suppleplan", "wtp_attfilesupple", "wtp_suppleplan", false);

    private final String key;
    private final String pageNumber;
    private final String entityNumber;
    private final boolean timeHis;

    AttFileScheduleConfig(String key, String pageNumber, String entityNumber) {
        this.key = key;
        this.pageNumber = pageNumber;
        this.entityNumber = entityNumber;
        this.timeHis = true;
    }

    AttFileScheduleConfig(String key, String pageNumber, String entityNumber, boolean timeHis) {
        this.key = key;
        this.pageNumber = pageNumber;
        this.entityNumber = entityNumber;
        this.timeHis = timeHis;
    }

    public String getKey() {
        return key;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    /** Whether the page's rows are consecutive time slices of the file (base plans) or free ranges (rule plans). */
    public boolean isTimeHis() {
        return timeHis;
    }

    /** The base plans: time-sliced plans with base data. */
    public static AttFileScheduleConfig[] getAllBasePlanScheduleEnum() {
        return java.util.Arrays.stream(values()).filter(config -> config.entityNumber != null && config.timeHis).toArray(AttFileScheduleConfig[]::new);
    }

    /** The page's start (isStart) or end date field. */
    public static String getDateStrByPageNumber(boolean isStart, String pageNumber) {
        return isStart ? "startdate" : "enddate";
    }

    public static AttFileScheduleConfig getAttFileScheduleEnumByPageId(String pageNumber) {
        for (AttFileScheduleConfig config : values()) {
            if (config.pageNumber.equals(pageNumber)) {
                return config;
            }
        }
        return null;
    }

    public static boolean getIsTimeHisByPageNumber(String pageNumber) {
        AttFileScheduleConfig config = getAttFileScheduleEnumByPageId(pageNumber);
        return config != null && config.isTimeHis();
    }
}
