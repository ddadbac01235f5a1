/* Stand-in of the host platform's entry-row list: an ArrayList of rows that knows its row type, for running this module outside the host. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.DynamicObjectType;
import kd.bos.entity.EntryType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType rowType;

    public DynamicObjectCollection(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    public DynamicObjectCollection() {
        this(new EntryType("entryentity"));
    }

    public DynamicObjectType getDynamicObjectType() {
        return rowType;
    }

    /** Adds and returns a new empty row of the row type. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        return row;
    }
}
