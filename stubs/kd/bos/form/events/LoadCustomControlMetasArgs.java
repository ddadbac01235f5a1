/* Stand-in of the host platform's event args for loading custom control metadata: the source show parameter and the list of control metadata the handler fills, for running this module outside the host. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs {
    private final Object source;
    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    /** The live list of control metadata maps added by the handler. */
    public List<Map<String, Object>> getItems() {
        return items;
    }
}
