/* Stand-in of the host platform's form show parameter: form id, caption, app id, open style and a mutable map of custom params, for running this module outside the host. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private String caption;
    private String appId;
    private final OpenStyle openStyle = new OpenStyle();
    private Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    /** The live, mutable map of custom params. */
    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /** Replaces the custom params with a mutable copy of the given map. */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = new HashMap<>();
        if (customParams != null) {
            this.customParams.putAll(customParams);
        }
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }
}
