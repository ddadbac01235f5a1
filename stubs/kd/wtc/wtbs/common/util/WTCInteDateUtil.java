/* Small working replacement of the neighbour attendance module's user date-format helpers (JVM default time zone, "yyyy-MM-dd"), for running this module outside the host. */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class WTCInteDateUtil {

    /** The user's date pattern. */
    private static final String USER_DATE_PATTERN = "yyyy-MM-dd";

    private WTCInteDateUtil() {
    }

    /** The user's time zone holder. */
    public static class UserTimeZone {
        private final TimeZone timeZone;

        public UserTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }
    }

    public static UserTimeZone getUserTimeZone() {
        return new UserTimeZone(TimeZone.getDefault());
    }

    public static SimpleDateFormat getUserSimpleDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(USER_DATE_PATTERN);
        format.setTimeZone(getUserTimeZone().getTimeZone());
        return format;
    }

    /** Formats in the user's time zone and format; null gives null. */
    public static String formatByUserTzAndFmt(Date date) {
        if (date == null) {
            return null;
        }
        return getUserSimpleDateFormat().format(date);
    }
}
