/* Stand-in of the HR base layer's entity service helper: reads and writes one entity's rows in the in-memory store, for running this module outside the host. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

/**
 * Select-field strings are accepted and not used to trim rows: every row comes back with all its
 * properties, references resolved to the stored rows (with their entry rows).
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MemoryStore.type(entityName));
    }

    /** Stores the row (a new id when its id is 0) and returns it. */
    public DynamicObject saveOne(DynamicObject row) {
        return MemoryStore.save(entityName, row);
    }

    /** Replaces the stored row with the same id (stores it when new) and returns it. */
    public DynamicObject updateOne(DynamicObject row) {
        return MemoryStore.save(entityName, row);
    }

    public DynamicObject loadSingle(Object pk) {
        return MemoryStore.get(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        if (pks == null || pks.length == 0) {
            return new DynamicObject[0];
        }
        List<DynamicObject> rows = MemoryStore.query(entityName,
                new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))}, null);
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return first(MemoryStore.query(entityName, new QFilter[]{filter}, null));
    }

    public DynamicObject queryOne(Object pk) {
        return MemoryStore.get(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return MemoryStore.get(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return first(MemoryStore.query(entityName, new QFilter[]{filter}, null));
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(MemoryStore.query(entityName, filters, null));
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        return first(MemoryStore.query(entityName, filters, orderBy));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** The matching rows as a data set (null filters in the array are skipped). */
    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return new DataSet(new ArrayList<>(MemoryStore.query(entityName, filters, null)));
    }

    private static DynamicObject first(List<DynamicObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
