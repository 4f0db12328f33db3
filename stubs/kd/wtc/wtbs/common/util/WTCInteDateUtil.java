// Stand-in for the sibling base-services application's user date formats: the stand-in's user
// writes dates as yyyy-MM-dd in the system time zone.
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class WTCInteDateUtil {

    private WTCInteDateUtil() {
    }

    public static SimpleDateFormat getUserSimpleDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return date == null ? "" : getUserSimpleDateFormat().format(date);
    }
}
