/* Small working replacement of the neighbour attendance module's null-safe collection checks, for running this module outside the host. */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }
}
