/* Stand-in of the HR base layer's null-safe string utilities, for running this module outside the host. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.StringUtils;

public final class HRStringUtils extends StringUtils {

    private HRStringUtils() {
    }
}
