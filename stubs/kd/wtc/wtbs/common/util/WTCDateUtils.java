// Stand-in for the sibling base-services application's date helpers.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /** The latest end date the platform knows: 2999-12-31. */
    public static Date getMaxEndDate() {
        return str2Date("2999-12-31", "yyyy-MM-dd");
    }

    /** The earliest start date the platform knows: 1900-01-01. */
    public static Date getMinEndDate() {
        return str2Date("1900-01-01", "yyyy-MM-dd");
    }

    /** The date at midnight. */
    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getMaxDate(Date first, Date second) {
        return first.after(second) ? first : second;
    }

    public static Date getMinDate(Date first, Date second) {
        return first.before(second) ? first : second;
    }

    /** Whether the date lies in [start, end], both ends included. */
    public static boolean betweenDate(Date date, Date start, Date end) {
        return date != null && start != null && end != null && !date.before(start) && !date.after(end);
    }

    /** Whether [start1, end1] and [start2, end2], both ends included, overlap. */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    public static String date2Str(Date date, SimpleDateFormat format) {
        return date == null ? "" : format.format(date);
    }

    public static Date str2Date(String text, String pattern) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
