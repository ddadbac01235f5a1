/* Stand-in of the host platform's batch row setter: rows of field values kept in memory until a model turns them into entry rows, for running this module outside the host. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** Appends one empty row. */
    public TableValueSetter addRow() {
        rows.add(new LinkedHashMap<String, Object>());
        return this;
    }

    /** Sets a field on row rowIndex; missing rows up to that index are added. */
    public void set(String field, Object value, int rowIndex) {
        while (rows.size() <= rowIndex) {
            addRow();
        }
        rows.get(rowIndex).put(field, value);
    }

    public int getCount() {
        return rows.size();
    }

    /** Field values of one row, in the order they were set. */
    public Map<String, Object> getRow(int rowIndex) {
        return rows.get(rowIndex);
    }
}
