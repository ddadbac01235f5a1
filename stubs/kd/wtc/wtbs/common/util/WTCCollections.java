/* Small working replacement of the neighbour attendance module's null-safe collection checks, for running this module outside the host. */
package kd.wtc.wtbs.common.util;

import java.util.Map;

import kd.bos.util.CollectionUtils;

public final class WTCCollections extends CollectionUtils {

    private WTCCollections() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
