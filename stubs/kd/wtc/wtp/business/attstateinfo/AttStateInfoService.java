/* Small working replacement of the neighbour attendance module's attendance-state service: reads the "accounted up to" rows per attendance file. */
package kd.wtc.wtp.business.attstateinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

public class AttStateInfoService {

    /** Store entity: one row per attendance file, fields attfile (file boid) and accountto (Date). */
    private static final String ENTITY = "wtp_attstateinfo";

    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttStateInfo(Set<Long> attFileBoIds) {
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(MemoryStore.query(ENTITY,
                new QFilter[]{new QFilter("attfile", "in", new ArrayList<>(attFileBoIds))}, null));
    }
}
