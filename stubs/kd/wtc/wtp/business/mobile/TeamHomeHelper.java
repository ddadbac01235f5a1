/* Small working replacement of the neighbour attendance module's team-home helper: team scheme and rule lookups over the store's scheme/rule rows. */
package kd.wtc.wtp.business.mobile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.util.RowValues;

public final class TeamHomeHelper {

    private static final String SCHEME = "wtp_mobilescheme";
    private static final String RULE = "wtp_mobilerule";

    private TeamHomeHelper() {
    }

    /** The rule's boolean "showboard"; false when the rule is missing. */
    public static boolean isShowBoardByPkid(long ruleId) {
        List<DynamicObject> rules = MemoryStore.query(RULE, new QFilter[]{new QFilter("id", "=", ruleId)}, null);
        return !rules.isEmpty() && rules.get(0).containsProperty("showboard") && rules.get(0).getBoolean("showboard");
    }

    /** Id of the team scheme matched by queryTeamMobileSchemeByAdminOrgIdList; 0 when none. */
    public static long queryTeamSchemeIdByAdminOrgIdList(List<Long> adminOrgIds) {
        DynamicObject scheme = findScheme(adminOrgIds);
        return scheme == null ? 0L : RowValues.idOf(scheme, "id");
    }

    /**
     * The team scheme (a scheme with a teammobilerule) whose "adminorgentry" rows list one of the
     * admin orgs, trying the orgs in list order and, per org, the lowest scheme id; loaded with the
     * given select fields. Null when none matches.
     */
    public static DynamicObject queryTeamMobileSchemeByAdminOrgIdList(List<Long> adminOrgIds, String selectFields) {
        DynamicObject scheme = findScheme(adminOrgIds);
        if (scheme == null) {
            return null;
        }
        return new HRBaseServiceHelper(SCHEME).queryOne(selectFields,
                new QFilter[]{new QFilter("id", "=", RowValues.idOf(scheme, "id"))});
    }

    /** The wtp_mobilerule row; an empty rule row (no id, no workspace) when it does not exist. */
    public static DynamicObject queryTeamMobileRule(long ruleId) {
        List<DynamicObject> rules = MemoryStore.query(RULE, new QFilter[]{new QFilter("id", "=", ruleId)}, null);
        return rules.isEmpty() ? new DynamicObject(RULE) : rules.get(0);
    }

    private static DynamicObject findScheme(List<Long> adminOrgIds) {
        if (adminOrgIds == null || adminOrgIds.isEmpty()) {
            return null;
        }
        List<DynamicObject> schemes = MemoryStore.query(SCHEME, new QFilter[0], "id asc");
        for (Long orgId : adminOrgIds) {
            for (DynamicObject scheme : schemes) {
                if (orgId == null || RowValues.idOf(scheme, "teammobilerule") == 0L) {
                    continue;
                }
                for (DynamicObject entry : scheme.getDynamicObjectCollection("adminorgentry")) {
                    if (RowValues.idOf(entry, "adminorgname") == orgId) {
                        return scheme;
                    }
                }
            }
        }
        return null;
    }
}
