/* Small working replacement of the neighbour attendance module's mobile permission helper: answers from grant rows of store entity perm_grant, for running this module outside the host. */
package kd.wtc.wtbs.business.mobile;

import java.util.List;

import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

public final class WtcPermHelper {

    private WtcPermHelper() {
    }

    /** Same answer as WTCBizDataPermissionServiceImpl.getAllPermOrg. */
    public static Pair<Boolean, List<Long>> getAllPermOrg(String appId, String entityNumber, String permItemId) {
        return WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrg(appId, entityNumber, permItemId);
    }
}
