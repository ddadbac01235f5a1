/* Stand-in of the HR base layer's remote-service helper: passes the call to the host's dispatcher stand-in, for running this module outside the host. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String service, String method, Object[] args) {
        return DispatchServiceHelper.invokeBizService(cloudId, appId, service, method, args);
    }

    public static Object invokeHRMPService(String appId, String service, String method, Object[] args) {
        return DispatchServiceHelper.invokeBizService("hrmp", appId, service, method, args);
    }
}
