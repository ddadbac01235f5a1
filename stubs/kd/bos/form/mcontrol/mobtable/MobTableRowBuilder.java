/* Stand-in of the host platform's mobile table row builder: makes an empty row holding every column key, for running this module outside the host. */
package kd.bos.form.mcontrol.mobtable;

import java.util.List;

import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public final class MobTableRowBuilder {

    private MobTableRowBuilder() {
    }

    /** A row with the given index and every column present with no value. */
    public static MobTableRowData buildTemplateRowData(int index, List<MobTableColumn> columns) {
        MobTableRowData row = new MobTableRowData(index);
        if (columns != null) {
            for (MobTableColumn column : columns) {
                row.setValue(column.getKey(), null);
            }
        }
        return row;
    }
}
