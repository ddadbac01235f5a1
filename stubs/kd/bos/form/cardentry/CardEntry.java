/* Stand-in of the host platform's card entry control: keeps the visibility set on child controls per row, for running this module outside the host. */
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class CardEntry extends Control {
    private final Map<Integer, Map<String, Boolean>> childVisible = new HashMap<>();

    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        Map<String, Boolean> row = childVisible.get(rowIndex);
        if (row == null) {
            row = new HashMap<>();
            childVisible.put(rowIndex, row);
        }
        for (String key : keys) {
            row.put(key, visible);
        }
    }

    /** The last visibility set for child key on row rowIndex, or null if never set. */
    public Boolean getChildVisible(int rowIndex, String key) {
        Map<String, Boolean> row = childVisible.get(rowIndex);
        return row == null ? null : row.get(key);
    }
}
