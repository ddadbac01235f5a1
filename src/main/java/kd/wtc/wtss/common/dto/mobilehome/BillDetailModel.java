package kd.wtc.wtss.common.dto.mobilehome;

/**
 * One attendance item of a day's bill: item name and value with unit.
 */
public class BillDetailModel {

    private String bill;

    private String duration;

    public BillDetailModel() {
    }

    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
