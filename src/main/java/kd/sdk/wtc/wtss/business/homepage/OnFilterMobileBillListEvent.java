package kd.sdk.wtc.wtss.business.homepage;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.wtc.wtbs.common.enums.WTCBillType;

/**
 * Lets a plugin set which bill types the mobile bill list shows; its entries override the
 * computed rights.
 */
public class OnFilterMobileBillListEvent {

    private Map<WTCBillType, Boolean> billTypeRights = new HashMap<>(8);

    public OnFilterMobileBillListEvent() {
    }

    public Map<WTCBillType, Boolean> getBillTypeRights() {
        return billTypeRights;
    }

    public void setBillTypeRights(Map<WTCBillType, Boolean> billTypeRights) {
        this.billTypeRights = billTypeRights;
    }
}
