/* Stand-in of the host platform's entry grid control: holds the field columns the form gives it, for running this module outside the host. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.FieldEdit;

public class EntryGrid extends Control {
    private final List<FieldEdit> fieldEdits = new ArrayList<>();

    /** Adds a column (the form layout) and returns it. */
    public FieldEdit addFieldEdit(FieldEdit fieldEdit) {
        fieldEdits.add(fieldEdit);
        return fieldEdit;
    }

    /** The live list of columns. */
    public List<FieldEdit> getFieldEdits() {
        return fieldEdits;
    }
}
