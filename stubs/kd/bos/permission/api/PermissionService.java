/* Stand-in of the host platform's permission service interface, for running this module outside the host. */
package kd.bos.permission.api;

public interface PermissionService {

    boolean checkPermission(long userId, String appId, String entityNum, String permItemId);
}
