/* Small working replacement of the neighbour attendance module's row helpers: reads ids, numbers and days from store rows. */
package kd.wtc.wtp.common.util;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class RowValues {

    private RowValues() {
    }

    /** Id held by a reference or raw-id field; 0 when unset. */
    public static long idOf(DynamicObject row, String field) {
        return WTCDynamicObjectUtils.getBaseDataId(row, field);
    }

    /** Numeric field as BigDecimal; 0 when unset. */
    public static BigDecimal decimal(DynamicObject row, String field) {
        Object value = row != null && row.containsProperty(field) ? row.get(field) : null;
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String) {
            String text = String.valueOf(value).trim();
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        }
        return BigDecimal.ZERO;
    }

    /** Text field; "" when unset. */
    public static String text(DynamicObject row, String field) {
        Object value = row != null && row.containsProperty(field) ? row.get(field) : null;
        return value == null ? "" : String.valueOf(value);
    }

    /** Date field; null when unset. */
    public static Date date(DynamicObject row, String field) {
        Object value = row != null && row.containsProperty(field) ? row.get(field) : null;
        return value instanceof Date ? (Date) value : null;
    }

    /** The same day at 00:00:00.000; null in gives null out. */
    public static Date day(Date date) {
        return WTCDateUtils.getZeroDate(date);
    }

    /** True when the day of date lies in [start, end] by day; a null bound is open. */
    public static boolean inDays(Date date, Date start, Date end) {
        return date != null && WTCDateUtils.daysOverlap(date, date, start, end);
    }

    /** The date formatted with the pattern; "" for no date. */
    public static String format(Date date, String pattern) {
        return date == null ? "" : WTCDateUtils.date2Str(date, pattern);
    }

    /** Plain text of a number without trailing zeros ("1.50" gives "1.5", "10" stays "10"). */
    public static String plain(BigDecimal value) {
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }
}
