/* Stand-in of the HR base layer's JSON utilities (fastjson), for running this module outside the host. */
package kd.hr.hbp.common.util;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    /** A number or numeric text as Long; null or empty text gives null. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = String.valueOf(value).trim();
        if (s.isEmpty()) {
            return null;
        }
        return new BigDecimal(s).longValue();
    }

    /** A map (copied), JSON text or bean as a Map; null gives null. */
    public static Map<String, Object> convertJSONObjectToMap(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                result.put(String.valueOf(e.getKey()), e.getValue());
            }
            return result;
        }
        String json = value instanceof String ? (String) value : JSON.toJSONString(value);
        if (json.trim().isEmpty()) {
            return null;
        }
        return new LinkedHashMap<String, Object>(JSON.parseObject(json));
    }
}
