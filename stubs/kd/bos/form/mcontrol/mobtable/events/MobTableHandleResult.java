/* Stand-in of the host platform's result of a mobile table data handler: the rows it built, for running this module outside the host. */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.List;

import kd.bos.form.mcontrol.mobtable.MobTableRowData;

public class MobTableHandleResult {
    private List<MobTableRowData> mobTableRowDataList;

    public List<MobTableRowData> getMobTableRowDataList() {
        return mobTableRowDataList;
    }

    public void setMobTableRowDataList(List<MobTableRowData> mobTableRowDataList) {
        this.mobTableRowDataList = mobTableRowDataList;
    }
}
