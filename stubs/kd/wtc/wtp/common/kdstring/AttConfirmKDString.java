/* Small working replacement of the neighbour attendance module's confirmation texts: localized labels. */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public final class AttConfirmKDString {

    private AttConfirmKDString() {
    }

    public static String toBeConfirmed() {
        return ResManager.loadKDString("待确认", "AttConfirmKDString_0", "wtc-wtp-common");
    }

    public static String getSuccessTips() {
        return ResManager.loadKDString("确认成功。", "AttConfirmKDString_1", "wtc-wtp-common");
    }
}
