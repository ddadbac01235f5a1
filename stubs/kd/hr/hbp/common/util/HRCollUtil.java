/* Stand-in of the HR base layer's collection utilities (null-safe), for running this module outside the host. */
package kd.hr.hbp.common.util;

import kd.bos.util.CollectionUtils;

public final class HRCollUtil extends CollectionUtils {

    private HRCollUtil() {
    }
}
