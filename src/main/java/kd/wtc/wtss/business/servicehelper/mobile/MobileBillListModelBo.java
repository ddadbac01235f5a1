package kd.wtc.wtss.business.servicehelper.mobile;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.wtc.wtss.business.homepage.MobileBillListDto;

/**
 * One bill of the mobile bill list as read from a bill row or a plugin's bill: the fields of the
 * SDK's bill, plus the change flag and, for supplementary sign and shift swap bills, the entry
 * rows that hold the dates.
 */
public class MobileBillListModelBo extends MobileBillListDto {

    private boolean change;

    private DynamicObjectCollection entryEntity;

    public MobileBillListModelBo() {
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public DynamicObjectCollection getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(DynamicObjectCollection entryEntity) {
        this.entryEntity = entryEntity;
    }
}
