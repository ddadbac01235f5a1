/* Small working replacement of the neighbour attendance module's permission utilities: answers from grant rows of store entity perm_grant and the entity's rows, for running this module outside the host. */
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermGrants;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;

public final class WTCPermUtils {

    private WTCPermUtils() {
    }

    /** The current user's orgs with view right on the entity (see WTCBizDataPermissionServiceImpl). */
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityNumber);
    }

    /**
     * The distinct ids held by orgField on the entity's rows whose org the current user's grants
     * of the permission item cover (all rows with an all-org grant), in row order; empty without
     * grants. The last flag is accepted and not used.
     */
    public static List<Long> getPermAdminOrgIds(String appId, String entityNumber, String orgField, String permItemId,
            boolean includeSub) {
        List<Long> result = new ArrayList<>();
        HasPermOrgResult perm = PermGrants.permOrgs(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
        if (!perm.hasAllOrgPerm() && perm.getHasPermOrgs().isEmpty()) {
            return result;
        }
        for (DynamicObject row : MemoryStore.query(entityNumber, null, null)) {
            if (!perm.hasAllOrgPerm() && !perm.getHasPermOrgs().contains(row.getLong("org.id"))) {
                continue;
            }
            long id = row.getLong(orgField + ".id");
            if (id != 0L && !result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }
}
