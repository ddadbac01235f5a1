/* Stand-in of the host platform's data row: an in-memory map of property values with a type, for running this module outside the host. */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.entity.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.FieldProp;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    // Property names are matched without regard to case.
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A row of a new entity type with the given entity number. */
    public DynamicObject(String entityNumber) {
        this(new EntityType(entityNumber));
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public boolean containsProperty(String prop) {
        return type.getProperties().containsKey(prop) || values.containsKey(prop);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * Reads a property. A dotted path reads through references ("attperson.name") and into entry
     * rows (first row with a value); a raw id held by a reference reads as "ref.id"; a flat key
     * "ref_id" reads the id of reference "ref".
     */
    public Object get(String prop) {
        if (values.containsKey(prop)) {
            return values.get(prop);
        }
        int dot = prop.indexOf('.');
        if (dot > 0) {
            return readFrom(values.get(prop.substring(0, dot)), prop.substring(dot + 1));
        }
        if (prop.length() > 3 && prop.toLowerCase().endsWith("_id")) {
            String base = prop.substring(0, prop.length() - 3);
            if (values.containsKey(base)) {
                return readFrom(values.get(base), "id");
            }
        }
        // A property the row neither holds nor can reach by a path reads as null in this stub,
        // while the platform's DynamicObject throws for a property its type does not declare.
        return null;
    }

    private static Object readFrom(Object head, String rest) {
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) head) {
                Object v = row.get(rest);
                if (v != null) {
                    return v;
                }
            }
            return null;
        }
        if (head != null && "id".equalsIgnoreCase(rest)) {
            return head;
        }
        return null;
    }

    /** Sets a property (declaring it on the type); a dotted path sets it on the referenced row. */
    public void set(String prop, Object value) {
        int dot = prop.indexOf('.');
        if (dot > 0 && !values.containsKey(prop)) {
            Object head = values.get(prop.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(prop.substring(dot + 1), value);
                return;
            }
        }
        values.put(prop, value);
        // Setting a property the type lacks declares it here, so any name can be written; the
        // platform's DynamicObject instead throws when the property is missing from its type.
        if (!type.getProperties().containsKey(prop)) {
            type.declare(new FieldProp(prop));
        }
    }

    public String getString(String prop) {
        Object v = get(prop);
        if (v == null) {
            return null;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : String.valueOf(pk);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return String.valueOf(v);
    }

    public long getLong(String prop) {
        Object v = get(prop);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return new BigDecimal(((String) v).trim()).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        return 0L;
    }

    public int getInt(String prop) {
        return (int) getLong(prop);
    }

    public boolean getBoolean(String prop) {
        Object v = get(prop);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        return false;
    }

    public Date getDate(String prop) {
        Object v = get(prop);
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return null;
    }

    /** Decimal value; an unset value reads as zero. */
    public BigDecimal getBigDecimal(String prop) {
        Object v = get(prop);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return new BigDecimal(((String) v).trim());
        }
        return BigDecimal.ZERO;
    }

    public LocaleString getLocaleString(String prop) {
        Object v = get(prop);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(String.valueOf(v));
    }

    /**
     * The referenced row, or null when unset. A raw id held by the reference comes back as a row
     * holding only that id.
     */
    public DynamicObject getDynamicObject(String prop) {
        Object v = get(prop);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (v instanceof DynamicObjectCollection) {
            return null;
        }
        String name = prop.substring(prop.lastIndexOf('.') + 1);
        DynamicObject ref = new DynamicObject(new DynamicObjectType(name));
        ref.set("id", v);
        return ref;
    }

    /** The live entry rows of the property, created empty (with its EntryType) on first use. */
    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        int dot = prop.indexOf('.');
        if (dot > 0 && !values.containsKey(prop)) {
            Object head = values.get(prop.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).getDynamicObjectCollection(prop.substring(dot + 1));
            }
        }
        Object v = values.get(prop);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection coll = new DynamicObjectCollection(new EntryType(prop));
        if (v instanceof Iterable) {
            for (Object o : (Iterable<?>) v) {
                if (o instanceof DynamicObject) {
                    coll.add((DynamicObject) o);
                }
            }
        }
        set(prop, coll);
        return coll;
    }

    /** A deep copy: referenced rows and entry rows are copied too; the type is shared. */
    public DynamicObject copy() {
        return copy(new IdentityHashMap<Object, Object>());
    }

    private DynamicObject copy(IdentityHashMap<Object, Object> seen) {
        DynamicObject c = new DynamicObject(type);
        seen.put(this, c);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            c.values.put(e.getKey(), copyValue(e.getValue(), seen));
        }
        return c;
    }

    private static Object copyValue(Object v, IdentityHashMap<Object, Object> seen) {
        if (v == null) {
            return null;
        }
        if (seen.containsKey(v)) {
            return seen.get(v);
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy(seen);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection c = new DynamicObjectCollection(src.getDynamicObjectType());
            seen.put(v, c);
            for (DynamicObject row : src) {
                c.add(row == null ? null : (DynamicObject) copyValue(row, seen));
            }
            return c;
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        return v;
    }

    @Override
    public String toString() {
        return (type == null ? "?" : type.getName()) + values;
    }
}
