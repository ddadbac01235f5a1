/* Small working replacement of the neighbour attendance module's rule-scene matcher with extensions, for running this module outside the host. */
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

public final class WTCBrmSceneHelper {

    private WTCBrmSceneHelper() {
    }

    /**
     * For each file: the first candidate scheme (0 without candidates), then each extension may
     * replace it by returning a scheme id from ISchemeMatchPlugin.matchScheme (the last non-null
     * answer wins). Every file id of the input is a key of the result.
     */
    public static Map<Long, Long> matchSchemeExt(WTCPluginProxy<ISchemeMatchPlugin> proxy,
            Map<Long, List<Long>> fileIdToCandidateSchemes, String sceneNumber, LinkedHashMap<Long, String> allSchemes) {
        Map<Long, Long> result = new HashMap<>();
        if (fileIdToCandidateSchemes == null) {
            return result;
        }
        for (Map.Entry<Long, List<Long>> entry : fileIdToCandidateSchemes.entrySet()) {
            final Long fileId = entry.getKey();
            final List<Long> candidates = entry.getValue() == null ? new ArrayList<Long>() : entry.getValue();
            long chosen = candidates.isEmpty() ? 0L : candidates.get(0);
            if (proxy != null) {
                List<Long> answers = proxy.callReplace(p -> p.matchScheme(fileId, new ArrayList<>(candidates)));
                if (!answers.isEmpty()) {
                    chosen = answers.get(answers.size() - 1);
                }
            }
            result.put(fileId, chosen);
        }
        return result;
    }
}
