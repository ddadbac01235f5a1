/* Stand-in of the host platform's permission grants: reads grant rows of store entity perm_grant (user, app, entity, permitem, org; org 0 = all orgs), for running this module outside the host. */
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

public final class PermGrants {

    private static final String ENTITY = "perm_grant";

    private PermGrants() {
    }

    /** Grant rows of the user for the app, entity and permission item; none when any of them is null. */
    public static List<DynamicObject> grants(long userId, String app, String entity, String permItem) {
        if (app == null || entity == null || permItem == null) {
            return new ArrayList<>();
        }
        return MemoryStore.query(ENTITY, new QFilter[]{new QFilter("user", "=", userId), new QFilter("app", "=", app),
                new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)}, null);
    }

    /** True when the user holds a grant row for the app, entity and permission item. */
    public static boolean has(long userId, String app, String entity, String permItem) {
        return !grants(userId, app, entity, permItem).isEmpty();
    }

    /** The orgs the grants cover: all orgs when a grant has org 0, otherwise the granted orgs (none without grants). */
    public static HasPermOrgResult permOrgs(long userId, String app, String entity, String permItem) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject g : grants(userId, app, entity, permItem)) {
            long org = g.getLong("org");
            if (org == 0L) {
                return new HasPermOrgResult(true, new ArrayList<Long>());
            }
            if (!orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(false, orgs);
    }
}
