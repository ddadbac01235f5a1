/* Stand-in of the host platform's mobile table row: a row index and values by column key, for running this module outside the host. */
package kd.bos.form.mcontrol.mobtable;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobTableRowData {
    private final int index;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MobTableRowData(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setValue(String column, Object value) {
        values.put(column, value);
    }

    /** The value under column, or null. */
    public Object getValue(String column) {
        return values.get(column);
    }

    /** All column values of the row, template columns first. */
    public Map<String, Object> getValues() {
        return values;
    }
}
