/* Small working replacement of the neighbour attendance module's remote-service caller: routes through DispatchServiceHelper, for running this module outside the host. */
package kd.wtc.wtbs.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public final class WTCServiceHelper {

    private WTCServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object[] args) {
        return DispatchServiceHelper.invokeBizService(cloud, app, service, method, args);
    }

    public static Object invokeWtcWtteBizService(String service, String method, Object[] args) {
        return invokeBizService("wtc", "wtte", service, method, args);
    }
}
