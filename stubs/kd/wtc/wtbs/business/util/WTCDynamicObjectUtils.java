/* Small working replacement of the neighbour attendance module's DynamicObject helpers, for running this module outside the host. */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** The id held by a base-data/reference field (a referenced object or a raw id); 0 when unset. */
    public static long getBaseDataId(DynamicObject dy, String field) {
        if (dy == null || field == null) {
            return 0L;
        }
        Object value = dy.get(field);
        if (value == null) {
            return 0L;
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return toLong(pk);
        }
        return toLong(value);
    }

    private static long toLong(Object value) {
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
