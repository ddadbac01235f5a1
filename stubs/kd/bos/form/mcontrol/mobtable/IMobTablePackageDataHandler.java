/* Stand-in of the host platform's mobile table data handler interface: fills table rows for the given columns, for running this module outside the host. */
package kd.bos.form.mcontrol.mobtable;

import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;

public interface IMobTablePackageDataHandler {

    MobTableHandleResult handleData(MobTablePackageDataHandlerArgs args);
}
