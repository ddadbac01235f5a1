/* Stand-in of the host platform's args of a mobile table data handler: the table's columns, for running this module outside the host. */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.List;

import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class MobTablePackageDataHandlerArgs {
    private final List<MobTableColumn> mobTableColumns;

    public MobTablePackageDataHandlerArgs(List<MobTableColumn> mobTableColumns) {
        this.mobTableColumns = mobTableColumns;
    }

    public List<MobTableColumn> getMobTableColumns() {
        return mobTableColumns;
    }
}
