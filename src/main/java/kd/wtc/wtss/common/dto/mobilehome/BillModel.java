/*
 * Groups one classification's BillDetailModel items under a display name and a code; the list is
 * stored by reference and is null until set.
 */
package kd.wtc.wtss.common.dto.mobilehome;

import java.util.List;

/**
 * A day's bills of one business classification with their attendance items.
 */
public class BillModel {

    private String billType;

    /**
     * billType holds the display text and this holds the code; the bean does not keep the two in
     * step.
     */
    private String billTypeCode;

    private List<BillDetailModel> billList;

    public BillModel() {
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillTypeCode() {
        return billTypeCode;
    }

    public void setBillTypeCode(String billTypeCode) {
        this.billTypeCode = billTypeCode;
    }

    public List<BillDetailModel> getBillList() {
        return billList;
    }

    public void setBillList(List<BillDetailModel> billList) {
        this.billList = billList;
    }
}
