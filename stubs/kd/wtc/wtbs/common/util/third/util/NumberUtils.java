/* Small working replacement of the neighbour attendance module's number checks, for running this module outside the host. */
package kd.wtc.wtbs.common.util.third.util;

public final class NumberUtils {

    private NumberUtils() {
    }

    /** True only for a non-empty string made of digits. */
    public static boolean isDigits(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
