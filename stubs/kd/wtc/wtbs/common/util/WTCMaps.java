/* Small working replacement of the neighbour attendance module's null-safe map check, for running this module outside the host. */
package kd.wtc.wtbs.common.util;

import kd.hr.hbp.common.util.HRMapUtils;

public final class WTCMaps extends HRMapUtils {

    private WTCMaps() {
    }
}
