// Stand-in for the sibling base-services application's string helpers.
package kd.wtc.wtbs.common.util.third.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean equalsAny(CharSequence text, CharSequence... candidates) {
        for (CharSequence candidate : candidates) {
            if (text == null ? candidate == null : candidate != null && text.toString().contentEquals(candidate)) {
                return true;
            }
        }
        return false;
    }
}
