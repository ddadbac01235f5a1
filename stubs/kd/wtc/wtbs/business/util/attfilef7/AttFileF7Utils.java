/* Small working replacement of the neighbour attendance module's attendance-file F7 helper: version id to boid over store entity wtp_attfilebase, for running this module outside the host. */
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

public final class AttFileF7Utils {

    private AttFileF7Utils() {
    }

    /** The boids of the given file versions, in input order; unknown versions are skipped. */
    public static List<Long> batchQueryAttFileBoidByVid(List<Long> versionIds) {
        List<Long> result = new ArrayList<>();
        if (versionIds == null || versionIds.isEmpty()) {
            return result;
        }
        Map<Long, Long> boidByVid = new HashMap<>();
        for (DynamicObject file : MemoryStore.query("wtp_attfilebase",
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(versionIds))}, null)) {
            boidByVid.put(file.getLong("id"), file.getLong("boid"));
        }
        for (Long vid : versionIds) {
            Long boid = boidByVid.get(vid);
            if (boid != null) {
                result.add(boid);
            }
        }
        return result;
    }
}
