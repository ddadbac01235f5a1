/* Stand-in of the HR base layer's map utilities (null-safe), for running this module outside the host. */
package kd.hr.hbp.common.util;

import java.util.Map;

public class HRMapUtils {

    protected HRMapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }
}
