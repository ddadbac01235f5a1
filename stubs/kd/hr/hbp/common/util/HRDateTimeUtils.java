/* Stand-in of the HR base layer's date utilities: parse "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss", format by pattern, for running this module outside the host. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; anything else (also null) throws ParseException. */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date text", 0);
        }
        String s = text.trim();
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        throw new ParseException("Unparseable date: " + text, 0);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
