/* Stand-in of the host platform's ORM: counts rows of the in-memory store, for running this module outside the host. */
package kd.bos.orm;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

public class ORM {

    /** Decides per row whether it counts: the row's type, its top-level values and a query context (null here). */
    public interface RowFilter {
        boolean accept(DynamicObjectType dataEntityType, Map<String, Object> row, Object queryContext);
    }

    public static ORM create() {
        return new ORM();
    }

    /** Number of the entity's rows that meet the filters (nulls skipped) and that the callback accepts. */
    public int count(String algoKey, String entityName, String selectFields, QFilter[] filters, RowFilter callback) {
        int n = 0;
        for (DynamicObject row : MemoryStore.query(entityName, filters, null)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String p : row.getDynamicObjectType().getProperties().keySet()) {
                values.put(p, row.get(p));
            }
            if (callback == null || callback.accept(row.getDynamicObjectType(), values, null)) {
                n++;
            }
        }
        return n;
    }
}
