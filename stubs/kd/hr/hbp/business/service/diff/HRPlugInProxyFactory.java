/* Stand-in of the HR base layer's extension factory: a registry of extensions per extension point, for running this module outside the host. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HRPlugInProxyFactory {

    private static final Map<String, List<Object>> REGISTRY = new LinkedHashMap<>();

    private HRPlugInProxyFactory() {
    }

    /** Registers an extension under an extension point (the interface's full name). */
    public static synchronized void register(String extPoint, Object plugin) {
        List<Object> list = REGISTRY.get(extPoint);
        if (list == null) {
            list = new ArrayList<>();
            REGISTRY.put(extPoint, list);
        }
        list.add(plugin);
    }

    /** Removes every registered extension. */
    public static synchronized void clear() {
        REGISTRY.clear();
    }

    /** The extensions registered under extPoint that are instances of cls. */
    public static synchronized <T> List<T> plugins(Class<T> cls, String extPoint) {
        List<T> result = new ArrayList<>();
        List<Object> list = REGISTRY.get(extPoint);
        if (list != null) {
            for (Object o : list) {
                if (cls.isInstance(o)) {
                    result.add(cls.cast(o));
                }
            }
        }
        return result;
    }

    public static <T> HRPluginProxy<T> create(Object source, Class<T> cls, String extPoint, Object params) {
        return new HRPluginProxy<>(plugins(cls, extPoint));
    }
}
