/*
 * Formats a Date using the default locale's default date-time style or date-only style.
 */
package net.dortato.zainmalonga.dortato.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String displayDateTime(Date date) {
        return SimpleDateFormat.getDateTimeInstance().format(date);
    }

    public static String displayDate(Date date) {
        return SimpleDateFormat.getDateInstance().format(date);
    }
}
