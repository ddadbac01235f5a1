/* Small working replacement of the neighbour attendance module's mobile-scheme matcher: matches attendance files against rows of store entity wtp_mobilescheme, for running this module outside the host. */
package kd.wtc.wtbs.business.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;

/**
 * A wtp_mobilescheme row (id, staffmobilerule, teammobilerule, condition) applies to workspace
 * "A" when it has a staffmobilerule and to any other workspace when it has a teammobilerule.
 * Schemes are tried in id order. "condition" is the scheme's applicable range: clauses
 * "field=id1,id2" joined by ";" (fields: affiliateadminorg, managescope, dependency, empgroup,
 * workplace, org, adminorg); every clause must hold; an empty condition matches every file.
 */
public final class MobileSchemeServiceHelper {

    private static final String SCHEME_ENTITY = "wtp_mobilescheme";

    private static final String FILE_PREFIX = "attfilebase.wtp_attfilebase.";
    private static final String MANAGE_SCOPE_KEY = "managingscope.hrpi_cmpemp.managingscope.id";

    private MobileSchemeServiceHelper() {
    }

    /** The first scheme of the workspace matching the condition values (rule-engine style keys); 0 when none. */
    public static long getFinalMobileSchemeWithWorkspace(Map<String, Object> matchMap, String workspace) {
        Map<String, String> attFile = new HashMap<>();
        if (matchMap != null) {
            for (Map.Entry<String, Object> entry : matchMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue() == null ? null : String.valueOf(entry.getValue());
                if (MANAGE_SCOPE_KEY.equals(key)) {
                    attFile.put("managescope", value);
                } else if (key != null && key.startsWith(FILE_PREFIX) && key.endsWith(".id")) {
                    attFile.put(key.substring(FILE_PREFIX.length(), key.length() - 3), value);
                }
            }
        }
        return getSchemeIdWithWorkspace(attFile, getAllMobileSchemeWithWorkspace(workspace));
    }

    /** Scheme id to its condition text, for the schemes of the workspace, in id order. */
    public static LinkedHashMap<Long, String> getAllMobileSchemeWithWorkspace(String workspace) {
        String ruleField = "A".equals(workspace) ? "staffmobilerule" : "teammobilerule";
        LinkedHashMap<Long, String> result = new LinkedHashMap<>();
        for (DynamicObject scheme : MemoryStore.query(SCHEME_ENTITY, null, "id asc")) {
            if (scheme.getLong(ruleField + ".id") == 0L) {
                continue;
            }
            String condition = scheme.getString("condition");
            result.put(scheme.getLong("id"), condition == null ? "" : condition);
        }
        return result;
    }

    /** Every scheme of the map whose condition the file meets, in map order. */
    public static List<Long> getSchemeIdListWithWorkspace(Map<String, String> attFile, LinkedHashMap<Long, String> schemes) {
        List<Long> result = new ArrayList<>();
        if (schemes == null || attFile == null) {
            return result;
        }
        for (Map.Entry<Long, String> scheme : schemes.entrySet()) {
            if (conditionHolds(scheme.getValue(), attFile)) {
                result.add(scheme.getKey());
            }
        }
        return result;
    }

    /** The first matching scheme id; 0 when none. */
    public static long getSchemeIdWithWorkspace(Map<String, String> attFile, LinkedHashMap<Long, String> schemes) {
        List<Long> ids = getSchemeIdListWithWorkspace(attFile, schemes);
        return ids.isEmpty() ? 0L : ids.get(0);
    }

    /**
     * The matching values of a wtp_attfilebase row as id strings: id, boid, affiliateadminorg,
     * managescope (cmpemp.managingscope), dependency, empgroup, workplace, org, adminorg.
     */
    public static Map<String, String> getAttFileMatchSchemeMap(DynamicObject attFile) {
        Map<String, String> result = new HashMap<>(16);
        if (attFile == null) {
            return result;
        }
        result.put("id", String.valueOf(attFile.getLong("id")));
        result.put("boid", String.valueOf(attFile.getLong("boid")));
        result.put("affiliateadminorg", String.valueOf(attFile.getLong("affiliateadminorg.id")));
        result.put("managescope", String.valueOf(attFile.getLong("cmpemp.managingscope.id")));
        result.put("dependency", String.valueOf(attFile.getLong("dependency.id")));
        result.put("empgroup", String.valueOf(attFile.getLong("empgroup.id")));
        result.put("workplace", String.valueOf(attFile.getLong("workplace.id")));
        result.put("org", String.valueOf(attFile.getLong("org.id")));
        result.put("adminorg", String.valueOf(attFile.getLong("adminorg.id")));
        return result;
    }

    private static boolean conditionHolds(String condition, Map<String, String> attFile) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        for (String clause : condition.split(";")) {
            if (clause.trim().isEmpty()) {
                continue;
            }
            int eq = clause.indexOf('=');
            if (eq <= 0) {
                return false;
            }
            String field = clause.substring(0, eq).trim();
            String value = attFile.get(field);
            boolean found = false;
            for (String id : clause.substring(eq + 1).split(",")) {
                if (value != null && value.trim().equals(id.trim())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
