/* Stand-in of the host platform's serialization utilities: JSON through fastjson (typed round trip) and Base64 of Java-serialised objects, for running this module outside the host. */
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /** Parses JSON into the class; field types (Map<Long,Long>, Set<Long>, Date, enums) come back typed. */
    public static <T> T fromJsonString(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, cls);
    }

    /** Parses a JSON array into a list of the class ("[101,205]" with Long gives [101L, 205L]); null or empty text gives an empty list. */
    public static <T> List<T> fromJsonStringToList(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty() || "null".equals(json.trim())) {
            return new ArrayList<>();
        }
        return new ArrayList<>(JSON.parseArray(json, cls));
    }

    /** Java-serialises the object and encodes the bytes in Base64. */
    public static String serializeToBase64(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialise " + (obj == null ? null : obj.getClass().getName()), e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** The object that serializeToBase64 encoded; null text gives null. */
    public static Object deSerializeFromBase64(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot deserialise the Base64 text", e);
        }
    }
}
