/* Stand-in of the host platform's query filter: evaluates conditions on in-memory rows, for running this module outside the host. */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORMHint;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    // Set only on a join filter: the joined entry and the filter on it.
    private QFilter joinFilter;
    private String joinProperty;
    // What was attached by and/or, in order: ("and"|"or", filter). Evaluated left to right, so
    // the receiver so far is one group and each argument is one group.
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? "=" : cp.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    /** A LEFT join of the rows under rightProperty restricted by filter: it keeps every header row, so it is always true. */
    public static QFilter join(String leftProperty, String rightProperty, QFilter filter,
            ORMHint.JoinHint hint, boolean ignored) {
        QFilter f = new QFilter(leftProperty, "join", null);
        f.joinProperty = rightProperty;
        f.joinFilter = filter;
        return f;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** True when the row meets this filter with everything attached to it. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] n : nests) {
            QFilter f = (QFilter) n[1];
            if ("and".equals(n[0])) {
                result = result && f.test(row);
            } else {
                result = result || f.test(row);
            }
        }
        return result;
    }

    /** True when the row meets every non-null filter of the array (null array: all rows). */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !f.test(row)) {
                return false;
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject row) {
        if ("join".equals(cp)) {
            return true;
        }
        List<Object> found = valuesAt(row, property);
        if (found.isEmpty()) {
            // A path into an entry without rows: only "is null" holds.
            return "is null".equals(cp);
        }
        for (Object v : found) {
            if (matches(v)) {
                return true;
            }
        }
        return false;
    }

    /** Every value reached by the path: through references and over all entry rows. */
    private static List<Object> valuesAt(DynamicObject row, String path) {
        if (row.containsProperty(path)) {
            return Collections.singletonList(row.get(path));
        }
        List<Object> current = new ArrayList<>();
        current.add(row);
        for (String seg : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o instanceof DynamicObject) {
                    Object v = ((DynamicObject) o).get(seg);
                    if (v instanceof DynamicObjectCollection) {
                        next.addAll((DynamicObjectCollection) v);
                    } else {
                        next.add(v);
                    }
                } else if (o != null && "id".equalsIgnoreCase(seg)) {
                    next.add(o);
                } else {
                    next.add(null);
                }
            }
            current = next;
        }
        return current;
    }

    private boolean matches(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        switch (cp) {
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            case "in":
                return inValues(v);
            case "not in":
                return !inValues(v);
            case "like":
                return v != null && value != null && likeMatch(String.valueOf(v), String.valueOf(value));
            case "not like":
                return v == null || value == null || !likeMatch(String.valueOf(v), String.valueOf(value));
            default:
                break;
        }
        if (v == null && value instanceof Date) {
            return "!=".equals(cp) || "<>".equals(cp);
        }
        int c = compareValues(v, value);
        switch (cp) {
            case "=":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("Unsupported filter operator: " + cp);
        }
    }

    private boolean inValues(Object v) {
        if (value == null) {
            return false;
        }
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                if (o != null && compareValues(v, o) == 0) {
                    return true;
                }
            }
            return false;
        }
        if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                Object o = Array.get(value, i);
                if (o != null && compareValues(v, o) == 0) {
                    return true;
                }
            }
            return false;
        }
        return compareValues(v, value) == 0;
    }

    private static boolean likeMatch(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '%') {
                regex.append(".*");
            } else if (ch == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /**
     * Compares a stored value with a filter value: numbers by value across number types (and
     * numeric text), dates by time, booleans with "1"/"true", references by id, anything else by
     * its text. An unset stored value compares as 0 with a number and as "" with text.
     */
    public static int compareValues(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            a = b instanceof Number ? (Object) BigDecimal.ZERO : (b instanceof Boolean ? (Object) Boolean.FALSE : "");
        }
        if (b == null) {
            b = a instanceof Number ? (Object) BigDecimal.ZERO : (a instanceof Boolean ? (Object) Boolean.FALSE : "");
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truth(a), truth(b));
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean truth(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        String s = String.valueOf(o).trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    private static BigDecimal number(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Double || o instanceof Float) {
            return BigDecimal.valueOf(((Number) o).doubleValue());
        }
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String) {
            try {
                return new BigDecimal(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if ("join".equals(cp)) {
            sb.append("LEFT JOIN ").append(joinProperty).append(" ON (").append(joinFilter).append(')');
        } else {
            sb.append(property).append(' ').append(cp).append(' ').append(value);
        }
        for (Object[] n : nests) {
            sb.insert(0, '(').append(' ').append(((String) n[0]).toUpperCase()).append(" (").append(n[1]).append("))");
        }
        return sb.toString();
    }
}
