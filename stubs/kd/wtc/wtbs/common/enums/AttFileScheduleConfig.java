// Stand-in for the sibling base-services application's attendance-file plan configuration: for
// each plan, its field on the file, the page (entity) of its schedule rows and the base data it
// refers to.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleConfig {

    /** 班制 */
    WS("workschedule", "wtp_attfilews", "wtbd_workschedule"),
    /** 考勤周期 */
    PERIOD("period", "wtp_attfileperiod", "wtp_attperiod");

    private final String key;
    private final String pageNumber;
    private final String entityNumber;

    AttFileScheduleConfig(String key, String pageNumber, String entityNumber) {
        this.key = key;
        this.pageNumber = pageNumber;
        this.entityNumber = entityNumber;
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
}
