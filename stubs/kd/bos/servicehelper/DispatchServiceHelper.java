/* Stand-in of the host platform's remote-service dispatcher: routes (app, service) to an in-process replacement and calls its method by reflection, for running this module outside the host. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * In this stub, only the five fixed routes resolve. cloudId is ignored. Each implementation is
 * built once through its no-argument constructor and then cached. The first public method with the
 * right name and argument count is called, so overloads of equal arity are not told apart by type.
 */
public final class DispatchServiceHelper {

    private static final Map<String, String> ROUTES = new HashMap<>();
    private static final Map<String, Object> IMPLS = new HashMap<>();

    static {
        ROUTES.put("wtte/IAttRecordService", "kd.wtc.wtte.mservice.AttRecordService");
        ROUTES.put("wts/IScheduleService", "kd.wtc.wts.mservice.ScheduleService");
        ROUTES.put("wts/ISwsBillService", "kd.wtc.wts.mservice.SwsBillService");
        ROUTES.put("wtpm/ISignCardService", "kd.wtc.wtpm.mservice.SignCardService");
        ROUTES.put("hrcs/IHRCSPrivacyService", "kd.hr.hrcs.mservice.HRCSPrivacyService");
    }

    private DispatchServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        Object impl = service(appId, serviceName);
        Object[] actual = args == null ? new Object[0] : args;
        for (Method m : impl.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterTypes().length == actual.length) {
                try {
                    return (T) m.invoke(impl, actual);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("Cannot call " + appId + "/" + serviceName + "." + methodName, e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        }
        throw new IllegalStateException("No method " + methodName + " with " + actual.length
                + " arguments on " + impl.getClass().getName());
    }

    private static synchronized Object service(String appId, String serviceName) {
        String key = appId + "/" + serviceName;
        Object impl = IMPLS.get(key);
        if (impl != null) {
            return impl;
        }
        String cls = ROUTES.get(key);
        if (cls == null) {
            throw new IllegalStateException("No service registered for " + key);
        }
        try {
            impl = Class.forName(cls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls, e);
        }
        IMPLS.put(key, impl);
        return impl;
    }
}
