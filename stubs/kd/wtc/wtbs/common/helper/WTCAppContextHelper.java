/* Small working replacement of the neighbour attendance module's bean container: one instance per class, made with the no-arg constructor, for running this module outside the host. */
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WTCAppContextHelper {

    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

    private WTCAppContextHelper() {
    }

    public static <T> T getBean(Class<T> cls) {
        Object bean = BEANS.get(cls);
        if (bean == null) {
            try {
                Constructor<T> ctor = cls.getDeclaredConstructor();
                ctor.setAccessible(true);
                bean = ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create bean " + cls.getName(), e);
            }
            Object existing = BEANS.putIfAbsent(cls, bean);
            if (existing != null) {
                bean = existing;
            }
        }
        return cls.cast(bean);
    }
}
