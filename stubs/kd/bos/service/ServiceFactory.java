/* Stand-in of the host platform's service factory: hands out the in-process services (permissions answer from grant rows), for running this module outside the host. */
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.permission.api.PermGrants;
import kd.bos.permission.api.PermissionService;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(PermissionService.class, new GrantPermissionService());
    }

    private ServiceFactory() {
    }

    public static synchronized <T> T getService(Class<T> cls) {
        Object service = SERVICES.get(cls);
        if (service == null) {
            throw new IllegalArgumentException("No service for " + cls.getName());
        }
        return cls.cast(service);
    }

    /** Has the right when a grant row exists for user, app, entity and permission item. */
    private static final class GrantPermissionService implements PermissionService {

        @Override
        public boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
            return PermGrants.has(userId, appId, entityNum, permItemId);
        }
    }
}
