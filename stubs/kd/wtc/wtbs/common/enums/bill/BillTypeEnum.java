/* Small working replacement of the neighbour attendance module's bill types, for running this module outside the host. */
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    /** Shift adjustment (shift swap) bill. */
    ADJUSTMENTBILL("调班单", "BillTypeEnum_0");

    private final String name;
    private final String resId;

    BillTypeEnum(String name, String resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getBillName() {
        return ResManager.loadKDString(name, resId, "wtc-wtbs-common");
    }
}
