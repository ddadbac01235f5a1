/* Stand-in of the host platform's field editor control: a field key and the caption set on it, for running this module outside the host. */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private String fieldKey;
    private LocaleString caption;

    public FieldEdit() {
    }

    public FieldEdit(String fieldKey) {
        this.fieldKey = fieldKey;
        setKey(fieldKey);
    }

    /** The field key, or the control key when none was given. */
    public String getFieldKey() {
        return fieldKey != null ? fieldKey : getKey();
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
