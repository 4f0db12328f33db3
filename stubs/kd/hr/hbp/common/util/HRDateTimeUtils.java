// Stand-in for the HR framework's date helpers.
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {

    public static Date addDay(Date date, long days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        return calendar.getTime();
    }
}
