/* Small working replacement of the remote swap-shift bill service (wts/ISwsBillService): reads the store's swap-shift bill rows. */
package kd.wtc.wts.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtp.common.util.RowValues;

public class SwsBillService {

    /** Swap-shift bills: attfile (file boid), billstatus, entryentity rows with swdate (Date). */
    private static final String ENTITY = "wts_swshiftbill";

    /**
     * File boid → the bills of that file that pass the extra filter and have a swap date within
     * [start, end] by day (a null bound is open). Files without such bills are absent.
     */
    public Map<Long, List<DynamicObject>> querySwsBill(List<Long> attFileBoIds, Date start, Date end, QFilter filter) {
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return result;
        }
        QFilter files = new QFilter("attfile", "in", new ArrayList<>(attFileBoIds));
        for (DynamicObject bill : MemoryStore.query(ENTITY, new QFilter[]{files, filter}, "id asc")) {
            boolean inRange = false;
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                if (RowValues.inDays(RowValues.date(entry, "swdate"), start, end)) {
                    inRange = true;
                    break;
                }
            }
            if (inRange) {
                result.computeIfAbsent(RowValues.idOf(bill, "attfile"), k -> new ArrayList<>()).add(bill);
            }
        }
        return result;
    }
}
