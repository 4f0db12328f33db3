// Stand-in for the sibling base-services application's language-dependent punctuation.
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    /** The separator that joins several messages into one. */
    public static String getCommonSymbol() {
        return "；";
    }
}
