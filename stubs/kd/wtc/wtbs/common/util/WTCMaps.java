/* Small working replacement of the neighbour attendance module's null-safe map check, for running this module outside the host. */
package kd.wtc.wtbs.common.util;

import java.util.Map;

public final class WTCMaps {

    private WTCMaps() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
