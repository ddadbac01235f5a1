/* Stand-in of the host platform's business data loader: pages rows of the in-memory store, for running this module outside the host. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /**
     * The entity's rows that meet the filters (nulls skipped), ordered by orderBy ("modifytime DESC"),
     * from row offset start, at most limit rows (limit <= 0: all). Every property is loaded,
     * whatever selectProperties lists.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
            int start, int limit) {
        List<DynamicObject> rows = MemoryStore.query(entityName, filters, orderBy);
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = limit <= 0 ? rows.size() : (int) Math.min((long) from + limit, rows.size());
        return rows.subList(from, to).toArray(new DynamicObject[0]);
    }
}
