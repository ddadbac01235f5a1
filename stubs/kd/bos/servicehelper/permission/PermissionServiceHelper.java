/* Stand-in of the host platform's permission helper: data rules derived from grant rows, for running this module outside the host. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermGrants;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /**
     * The data rule of the user on the entity: null (no restriction) when a grant row exists for
     * user, app, entity and permission item; without a grant, a filter that no row meets.
     */
    public static QFilter getDataRule(long userId, String appId, String entityNum, String permItemId) {
        if (PermGrants.has(userId, appId, entityNum, permItemId)) {
            return null;
        }
        return new QFilter("id", "in", new ArrayList<Long>());
    }
}
