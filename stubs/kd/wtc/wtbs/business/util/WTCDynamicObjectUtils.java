/* Small working replacement of the neighbour attendance module's DynamicObject helpers, for running this module outside the host. */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** The id held by a base-data/reference field (a referenced object or a raw id); 0 when unset. */
    public static long getBaseDataId(DynamicObject dy, String field) {
        return dy == null || field == null ? 0L : toId(dy.get(field));
    }

    /** The id of a referenced object, or a raw id (a number or numeric text); 0 otherwise. */
    public static long toId(Object value) {
        if (value instanceof DynamicObject) {
            return toId(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                return text.isEmpty() ? 0L : Long.parseLong(text);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }
}
