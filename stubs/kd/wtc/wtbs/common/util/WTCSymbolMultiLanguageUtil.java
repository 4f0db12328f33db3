// Stand-in for the sibling base-services application's language-dependent punctuation; the
// stand-in's user writes Chinese.
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getOpenQuotaSymbol() {
        return "“";
    }

    public static String getCloseQuotaSymbol() {
        return "”";
    }

    public static String getCaesuraSymbol() {
        return "、";
    }

    /** The separator that joins several messages into one. */
    public static String getCommonSymbol() {
        return "；";
    }
}
