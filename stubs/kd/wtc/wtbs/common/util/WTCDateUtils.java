/* Small working replacement of the neighbour attendance module's date helpers (JVM default time zone), for running this module outside the host. */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /** The same day at 00:00:00.000; null gives null. */
    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date getDayStartTime(Date date) {
        return getZeroDate(date);
    }

    /** True when the whole days [from, to] meet the days [start, end]; a null bound is open. */
    public static boolean daysOverlap(Date from, Date to, Date start, Date end) {
        return (end == null || from == null || !getZeroDate(from).after(getZeroDate(end)))
                && (start == null || to == null || !getZeroDate(to).before(getZeroDate(start)));
    }

    /** Formats with the pattern; a null date gives null. */
    public static String date2Str(Date date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Parses strictly with the pattern; null or unparseable text gives null. */
    public static Date str2Date(String str, String pattern) {
        try {
            return parseDate(str, pattern);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses strictly with the pattern; null or unparseable text throws ParseException. */
    public static Date parseDate(String str, String pattern) throws ParseException {
        if (str == null || pattern == null) {
            throw new ParseException("null date text or pattern", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(str.trim());
    }

    /** The date moved by the given number of days (time of day kept); null gives null. */
    public static Date getCustomDate(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /** The previous day, same time of day. */
    public static Date getBeforeDate(Date date) {
        return getCustomDate(date, -1);
    }

    /** January 1 of the date's year, 00:00:00.000. */
    public static Date getBeginDayOfYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(getZeroDate(date));
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /** December 31 of the date's year, 23:59:59.000. */
    public static Date getEndDayOfYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(getZeroDate(date));
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 31);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return cal.getTime();
    }

    /** Open-range sentinel: 1900-01-01 00:00:00. */
    public static Date getMinEndDate() {
        return toDate(LocalDate.of(1900, 1, 1));
    }

    /** Open-range sentinel: 2999-12-31 00:00:00. */
    public static Date getMaxEndDate() {
        return toDate(LocalDate.of(2999, 12, 31));
    }

    public static LocalDate toLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date toDate(LocalDate localDate) {
        if (localDate == null) {
            return null;
        }
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date toDate(LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Formats a number of seconds from midnight as a time of day. In the pattern, "H" is the hour
     * of day (0-23), "h" the hour on a 12-hour clock (1-12), "m" the minute and "s" the second,
     * unpadded when single and padded to two digits when doubled; other characters are kept. 64800
     * with "HH:mm" gives "18:00", with "h:m" "6:0".
     * Values past one day wrap around; null gives null.
     */
    public static String secondToTime(Integer seconds, String pattern) {
        if (seconds == null || pattern == null) {
            return null;
        }
        int secondOfDay = Math.floorMod(seconds, 24 * 3600);
        int hour = secondOfDay / 3600;
        int[] values = {hour, secondOfDay % 3600 / 60, secondOfDay % 60, hour % 12 == 0 ? 12 : hour % 12};
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int index = c == 'H' ? 0 : (c == 'm' ? 1 : (c == 's' ? 2 : (c == 'h' ? 3 : -1)));
            if (index < 0) {
                sb.append(c);
                i++;
                continue;
            }
            int run = 1;
            while (i + run < pattern.length() && pattern.charAt(i + run) == c) {
                run++;
            }
            String text = String.valueOf(values[index]);
            while (text.length() < run) {
                text = "0" + text;
            }
            sb.append(text);
            i += run;
        }
        return sb.toString();
    }
}
