// Stand-in for the sibling base-services application's language-dependent punctuation.
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.resource.ResManager;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    /** The enumeration comma between listed items. */
    public static String getCaesuraSymbol() {
        return ResManager.loadKDString("、", "WTCSymbolMultiLanguageUtil_0", "wtc-wtbs-common");
    }
}
