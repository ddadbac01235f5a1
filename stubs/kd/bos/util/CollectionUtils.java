/* Stand-in of the host platform's collection checks (null counts as empty), for running this module outside the host. */
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    protected CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
