/* Stand-in of the host platform's null-safe string utilities, for running this module outside the host. */
package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    protected StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Substring with start and end clamped to the text (negative counts from the end); never throws. */
    public static String substring(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        int from = start < 0 ? Math.max(0, len + start) : Math.min(start, len);
        int to = end < 0 ? Math.max(0, len + end) : Math.min(end, len);
        return from >= to ? "" : s.substring(from, to);
    }

    /** Index of search in s, or -1 (also for null). */
    public static int indexOf(String s, String search) {
        if (s == null || search == null) {
            return -1;
        }
        return s.indexOf(search);
    }

    public static boolean contains(String s, String search) {
        return s != null && search != null && s.contains(search);
    }

    /** Splits on any of the separator characters (null: whitespace) and drops empty parts ("A,,C" gives [A, C]). */
    public static String[] split(String s, String separatorChars) {
        if (s == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (separatorChars == null ? Character.isWhitespace(ch) : separatorChars.indexOf(ch) >= 0) {
                if (cur.length() > 0) {
                    parts.add(cur.toString());
                    cur.setLength(0);
                }
            } else {
                cur.append(ch);
            }
        }
        if (cur.length() > 0) {
            parts.add(cur.toString());
        }
        return parts.toArray(new String[0]);
    }

    public static String replace(String text, String search, String replacement) {
        if (text == null || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }
}
