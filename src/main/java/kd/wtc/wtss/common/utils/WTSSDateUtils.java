package kd.wtc.wtss.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the self-service pages.
 */
public class WTSSDateUtils {

    private WTSSDateUtils() {
    }

    /**
     * The latest date with complete attendance data: yesterday at 00:00:00.
     */
    public static Date getLastDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A date time "yyyy-MM-dd HH:mm:ss" cut to minutes, "yyyy-MM-dd HH:mm", the form of the punch
     * points of abnormal records. Shorter text and null are returned unchanged.
     */
    public static String getYYYYMMDDHHMM(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String value = dateTime.trim();
        return value.length() > 16 ? value.substring(0, 16) : value;
    }

    /**
     * The time of day "HH:mm" of a date time "yyyy-MM-dd HH:mm:ss" (or of a time "HH:mm:ss");
     * "" for null.
     */
    public static String getNeedTime(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        String value = dateTime.trim();
        int space = value.indexOf(' ');
        if (space >= 0) {
            value = value.substring(space + 1).trim();
        }
        return value.length() > 5 ? value.substring(0, 5) : value;
    }
}
