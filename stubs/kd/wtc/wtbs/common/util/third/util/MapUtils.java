/* Small working replacement of the neighbour attendance module's null-safe map checks, for running this module outside the host. */
package kd.wtc.wtbs.common.util.third.util;

import kd.hr.hbp.common.util.HRMapUtils;

public final class MapUtils extends HRMapUtils {

    private MapUtils() {
    }
}
