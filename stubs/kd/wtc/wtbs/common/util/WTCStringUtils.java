// Stand-in for the sibling base-services application's string helpers.
package kd.wtc.wtbs.common.util;

import java.util.Locale;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    /** String.format with "%s"-style placeholders. */
    public static String format(String template, Object... args) {
        return String.format(Locale.ROOT, template, args);
    }

    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }

    public static String joinOnDot(String... parts) {
        return String.join(".", parts);
    }

    /** The parts joined with nothing between them. */
    public static String joinStr(String... parts) {
        return String.join("", parts);
    }
}
