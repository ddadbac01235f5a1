/* Stand-in of the host platform's ORM collection checks (null counts as empty), for running this module outside the host. */
package kd.bos.orm.util;

public final class CollectionUtils extends kd.bos.util.CollectionUtils {

    private CollectionUtils() {
    }
}
