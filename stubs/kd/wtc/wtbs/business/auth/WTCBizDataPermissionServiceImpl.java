/* Small working replacement of the neighbour attendance module's business-data permission service: answers from grant rows of store entity perm_grant, for running this module outside the host. */
package kd.wtc.wtbs.business.auth;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermGrants;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

public class WTCBizDataPermissionServiceImpl {

    /** Permission item used when none is given: view. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The current user's orgs with view right on the entity: all orgs (a grant with org 0) or the granted orgs. */
    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return PermGrants.permOrgs(RequestContext.get().getCurrUserId(), appId, entityNumber, VIEW_PERM_ITEM);
    }

    /**
     * (all orgs?, granted org ids) for the current user's grants of the permission item, as
     * getAllPermOrgs: all orgs with an empty list, or the granted orgs (none without grants).
     */
    public Pair<Boolean, List<Long>> getAllPermOrg(String appId, String entityNumber, String permItemId) {
        HasPermOrgResult result = PermGrants.permOrgs(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
        return new Pair<>(result.hasAllOrgPerm(), result.getHasPermOrgs());
    }
}
