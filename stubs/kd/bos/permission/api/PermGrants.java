/* Stand-in of the host platform's permission grants: reads grant rows of store entity perm_grant (user, app, entity, permitem, org; org 0 = all orgs), for running this module outside the host. */
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

public final class PermGrants {

    public static final String ENTITY = "perm_grant";

    private PermGrants() {
    }

    /** Grant rows of the user for the app and entity; a null app, entity or permItem matches any. */
    public static List<DynamicObject> grants(long userId, String app, String entity, String permItem) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("user", "=", userId));
        if (app != null) {
            filters.add(new QFilter("app", "=", app));
        }
        if (entity != null) {
            filters.add(new QFilter("entity", "=", entity));
        }
        if (permItem != null) {
            filters.add(new QFilter("permitem", "=", permItem));
        }
        return MemoryStore.query(ENTITY, filters.toArray(new QFilter[0]), null);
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
