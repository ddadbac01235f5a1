/* Small working replacement of the neighbour attendance module's string helpers (null-safe, commons-lang3 semantics), for running this module outside the host. */
package kd.wtc.wtbs.common.util.third.util;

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

    /** True when cs holds a character that is not whitespace. */
    public static boolean isNotBlank(CharSequence cs) {
        for (int i = 0; cs != null && i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** commons-lang3 substring: negative indexes count from the end, out-of-range indexes are clamped. */
    public static String substring(String str, int start, int end) {
        return kd.bos.dataentity.utils.StringUtils.substring(str, start, end);
    }

    /**
     * commons-lang3 split: every character of separatorChars is a separator (null means
     * whitespace); adjacent separators are treated as one, so empty parts are dropped.
     */
    public static String[] split(String str, String separatorChars) {
        return kd.bos.dataentity.utils.StringUtils.split(str, separatorChars);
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
