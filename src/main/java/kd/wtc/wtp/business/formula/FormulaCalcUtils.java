/*
 * Helpers for accumulation item codes used in formulas. Such a code is the fixed prefix
 * "FM$B$wtbd_attitem$accmt$" followed only by digits, the attendance item id. One method tests a
 * trimmed code against that form, the other parses the id after the prefix.
 */
package kd.wtc.wtp.business.formula;

/**
 * 公式计算工具：公式中引用基础资料的编码形如 FM$B$实体$id，累计项目为 FM$B$wtbd_attitem$accmt$考勤项目id
 */
public final class FormulaCalcUtils {

    /** 累计项目编码前缀 */
    private static final String ACCMT_CODE_PREFIX = "FM$B$wtbd_attitem$accmt$";

    private FormulaCalcUtils() {
    }

    /**
     * 是否为累计项目编码：前缀之后必须是考勤项目id
     */
    public static boolean isAccumulationCode(String code) {
        if (code == null) {
            return false;
        }
        String id = code.trim();
        return id.startsWith(ACCMT_CODE_PREFIX) && id.length() > ACCMT_CODE_PREFIX.length()
                && id.substring(ACCMT_CODE_PREFIX.length()).chars().allMatch(Character::isDigit);
    }

    /**
     * 从累计项目编码中取考勤项目id
     */
    public static Long getAttItemBoIdByCode(String code) {
        return Long.valueOf(code.trim().substring(ACCMT_CODE_PREFIX.length()));
    }
}
