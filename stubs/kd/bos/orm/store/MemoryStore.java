/* Stand-in of the host platform's database: an in-memory store of rows per entity number, for running this module outside the host. */
package kd.bos.orm.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    // References are resolved to stored rows down to this depth (guards against cycles).
    private static final int RESOLVE_DEPTH = 6;

    private static final Map<String, Map<Object, DynamicObject>> ROWS = new LinkedHashMap<>();
    private static final Map<String, EntityType> TYPES = new LinkedHashMap<>();

    private MemoryStore() {
    }

    /** Removes every row of every entity. */
    public static synchronized void clear() {
        ROWS.clear();
        TYPES.clear();
    }

    /** Saves the row under the entity number of its type. */
    public static DynamicObject save(DynamicObject row) {
        return save(row.getDynamicObjectType().getName(), row);
    }

    /**
     * Saves a copy of the row under the entity: an id of 0 (or none) is replaced by a new
     * ID.genLongId() on the given row (so are the ids of its entry rows that have none); a row with
     * the same id is replaced. Returns the given row.
     */
    public static synchronized DynamicObject save(String entity, DynamicObject row) {
        Object pk = row.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)
                || (pk instanceof String && ((String) pk).trim().isEmpty())) {
            row.set("id", ID.genLongId());
        }
        giveEntryRowsIds(row);
        DynamicObject stored;
        DynamicObjectType t = row.getDynamicObjectType();
        if (t instanceof EntityType && entity.equalsIgnoreCase(t.getName())) {
            stored = row.copy();
            if (!TYPES.containsKey(entity)) {
                TYPES.put(entity, (EntityType) t);
            }
        } else {
            // Re-type the row as a row of this entity.
            stored = new DynamicObject(type(entity));
            for (String p : new ArrayList<>(t.getProperties().keySet())) {
                Object v = row.get(p);
                if (v != null) {
                    stored.set(p, v);
                }
            }
            stored = stored.copy();
        }
        rowsOf(entity).put(key(stored.getPkValue()), stored);
        return row;
    }

    /** Entry rows (at any depth) without an id get a new ID.genLongId(), as saved entry rows have one. */
    private static void giveEntryRowsIds(DynamicObject row) {
        for (String p : new ArrayList<>(row.getDynamicObjectType().getProperties().keySet())) {
            Object v = row.get(p);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    if (entryRow == null) {
                        continue;
                    }
                    Object id = entryRow.getPkValue();
                    if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L)) {
                        entryRow.set("id", ID.genLongId());
                    }
                    giveEntryRowsIds(entryRow);
                }
            }
        }
    }

    /** The type of the entity's rows (the type of the first row saved, or a new one). */
    public static synchronized EntityType type(String entity) {
        EntityType t = TYPES.get(entity);
        if (t == null) {
            t = new EntityType(entity);
            TYPES.put(entity, t);
        }
        return t;
    }

    /** Removes the stored row with this id; true when there was one. */
    public static synchronized boolean delete(String entity, Object id) {
        return rowsOf(entity).remove(key(id)) != null;
    }

    /**
     * Fresh copies of the entity's rows that meet every non-null filter, ordered by orderBy
     * ("index asc", "modifytime desc", comma-separated; null: saved order). References to stored
     * rows are replaced by the current stored row.
     */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : rowsOf(entity).values()) {
            DynamicObject row = resolve(stored.copy(), RESOLVE_DEPTH);
            if (QFilter.testAll(filters, row)) {
                result.add(row);
            }
        }
        sort(result, orderBy);
        return result;
    }

    /** A fresh copy of the stored row with this id, or null. */
    public static synchronized DynamicObject get(String entity, Object id) {
        if (id == null) {
            return null;
        }
        DynamicObject stored = rowsOf(entity).get(key(id));
        return stored == null ? null : resolve(stored.copy(), RESOLVE_DEPTH);
    }

    /** Sorts rows in place by an order-by string such as "index asc, modifytime desc". */
    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            final String prop = words[0];
            final boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> c = new Comparator<DynamicObject>() {
                @Override
                public int compare(DynamicObject a, DynamicObject b) {
                    int r = compareNullsFirst(a.get(prop), b.get(prop));
                    return desc ? -r : r;
                }
            };
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) {
            Collections.sort(rows, cmp);
        }
    }

    private static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return QFilter.compareValues(a, b);
    }

    private static Map<Object, DynamicObject> rowsOf(String entity) {
        Map<Object, DynamicObject> m = ROWS.get(entity);
        if (m == null) {
            m = new LinkedHashMap<>();
            ROWS.put(entity, m);
        }
        return m;
    }

    private static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String) {
            try {
                return Long.parseLong(((String) id).trim());
            } catch (NumberFormatException e) {
                return id;
            }
        }
        return id;
    }

    /** Replaces references to stored rows (an entity type and an id present in the store) by copies of those rows. */
    private static DynamicObject resolve(DynamicObject row, int depth) {
        if (depth <= 0) {
            return row;
        }
        for (String p : new ArrayList<>(row.getDynamicObjectType().getProperties().keySet())) {
            Object v = row.get(p);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    if (entryRow != null) {
                        resolve(entryRow, depth - 1);
                    }
                }
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                DynamicObjectType t = ref.getDynamicObjectType();
                Map<Object, DynamicObject> m = t instanceof EntityType ? ROWS.get(t.getName()) : null;
                DynamicObject stored = m == null || ref.getPkValue() == null ? null : m.get(key(ref.getPkValue()));
                if (stored != null && stored != ref) {
                    row.set(p, resolve(stored.copy(), depth - 1));
                } else {
                    resolve(ref, depth - 1);
                }
            }
        }
        return row;
    }
}
