/* Small working replacement of the neighbour attendance module's string helpers, for running this module outside the host. */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.List;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Joins the parts with ","; null parts are skipped.
     */
    public static String joinOnComma(String... parts) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Plain concatenation; null parts are skipped.
     */
    public static String joinStr(String... parts) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Splits on the literal separator, dropping empty parts. Null input gives null.
     */
    public static String[] split(String str, String sep) {
        if (str == null) {
            return null;
        }
        if (sep == null || sep.isEmpty()) {
            return str.isEmpty() ? new String[0] : new String[]{str};
        }
        List<String> parts = new ArrayList<>();
        int from = 0;
        int idx;
        while ((idx = str.indexOf(sep, from)) >= 0) {
            if (idx > from) {
                parts.add(str.substring(from, idx));
            }
            from = idx + sep.length();
        }
        if (from < str.length()) {
            parts.add(str.substring(from));
        }
        return parts.toArray(new String[0]);
    }
}
