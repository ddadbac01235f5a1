package kd.wtc.wtss;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;

/** Test seeding through the store API that a run uses. */
public final class Rows {

    private Rows() {
    }

    /** Empties the store and the extension registry and logs user 7 in. */
    public static void reset() {
        MemoryStore.clear();
        HRPlugInProxyFactory.clear();
        RequestContext.set(7L, 100L);
    }

    /** A row of the entity with the id and the given property/value pairs, not saved. */
    public static DynamicObject row(String entity, long id, Object... props) {
        DynamicObject row = new DynamicObject(entity);
        row.set("id", id);
        for (int i = 0; i < props.length; i += 2) {
            row.set((String) props[i], props[i + 1]);
        }
        return row;
    }

    /** Saves a row of the entity with the id and the given property/value pairs. */
    public static DynamicObject save(String entity, long id, Object... props) {
        return MemoryStore.save(row(entity, id, props));
    }

    /** Adds an entry row with the given property/value pairs to the row's entry. */
    public static DynamicObject entry(DynamicObject row, String entry, Object... props) {
        DynamicObject line = row.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < props.length; i += 2) {
            line.set((String) props[i], props[i + 1]);
        }
        return line;
    }
}
