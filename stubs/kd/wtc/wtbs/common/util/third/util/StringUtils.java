/* Small working replacement of the neighbour attendance module's string helpers (null-safe, commons-lang3 semantics), for running this module outside the host. */
package kd.wtc.wtbs.common.util.third.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().equals(b.toString());
    }

    public static boolean equalsAny(CharSequence str, CharSequence... searchStrings) {
        if (searchStrings == null) {
            return false;
        }
        for (CharSequence candidate : searchStrings) {
            if (equals(str, candidate)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /** commons-lang3 substring: negative indexes count from the end, out-of-range indexes are clamped. */
    public static String substring(String str, int start, int end) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        if (end < 0) {
            end = len + end;
        }
        if (start < 0) {
            start = len + start;
        }
        if (end > len) {
            end = len;
        }
        if (start > end) {
            return "";
        }
        if (start < 0) {
            start = 0;
        }
        if (end < 0) {
            end = 0;
        }
        return str.substring(start, end);
    }

    /**
     * commons-lang3 split: every character of separatorChars is a separator (null means
     * whitespace); adjacent separators are treated as one, so empty parts are dropped.
     */
    public static String[] split(String str, String separatorChars) {
        if (str == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            boolean isSep = separatorChars == null ? Character.isWhitespace(c) : separatorChars.indexOf(c) >= 0;
            if (isSep) {
                if (current.length() > 0) {
                    parts.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            parts.add(current.toString());
        }
        return parts.toArray(new String[0]);
    }

    public static boolean contains(CharSequence seq, CharSequence searchSeq) {
        if (seq == null || searchSeq == null) {
            return false;
        }
        return seq.toString().contains(searchSeq.toString());
    }

    /** True when any of the search sequences occurs in cs (commons-lang3 varargs containsAny). */
    public static boolean containsAny(CharSequence cs, CharSequence... searchCharSequences) {
        if (isEmpty(cs) || searchCharSequences == null) {
            return false;
        }
        for (CharSequence search : searchCharSequences) {
            if (contains(cs, search)) {
                return true;
            }
        }
        return false;
    }

    public static String defaultString(String str, String defaultStr) {
        return str == null ? defaultStr : str;
    }
}
