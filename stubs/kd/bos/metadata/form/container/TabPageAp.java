/* Stand-in of the host platform's tab page metadata: a key and a name turned into a control metadata map, for running this module outside the host. */
package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class TabPageAp {
    private String key;
    private LocaleString name;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The page as control metadata: type, id and key (both the page key) and name. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "tabpageap");
        control.put("id", key);
        control.put("key", key);
        control.put("name", name);
        return control;
    }
}
