// Stand-in for the sibling application's attendance modes of a file (the mode schedule field).
package kd.wtc.wtbs.common.enums;

public enum AttModeEnum {
    /** 无需打卡 */
    NO_CARD("0"),
    /** 一次打卡 */
    ONES_CARD("1"),
    /** 多次打卡 */
    MANY_CARD("2");

    private final String code;

    AttModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
