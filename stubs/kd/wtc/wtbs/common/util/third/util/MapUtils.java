/* Small working replacement of the neighbour attendance module's null-safe map checks, for running this module outside the host. */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
