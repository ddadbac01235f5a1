/* Small working replacement of the neighbour attendance module's null-safe collection checks, for running this module outside the host. */
package kd.wtc.wtbs.common.util.third.util;

public final class CollectionUtils extends kd.bos.util.CollectionUtils {

    private CollectionUtils() {
    }
}
