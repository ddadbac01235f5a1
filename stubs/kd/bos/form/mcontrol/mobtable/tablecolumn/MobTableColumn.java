/* Stand-in of the host platform's mobile table column: a column key, for running this module outside the host. */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

public class MobTableColumn {
    private final String key;

    public MobTableColumn(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
