/* Stand-in of the host platform's query result set: the rows a query matched, for running this module outside the host. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet {

    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = new ArrayList<>(rows);
    }

    /** Number of rows with a value in the field; with distinct, number of different values. */
    public int count(String field, boolean distinct) {
        Set<Object> seen = new HashSet<>();
        int n = 0;
        for (DynamicObject row : rows) {
            Object v = row.get(field);
            if (v == null) {
                continue;
            }
            if (!distinct || seen.add(v instanceof Number ? (Object) ((Number) v).longValue() : v)) {
                n++;
            }
        }
        return n;
    }
}
