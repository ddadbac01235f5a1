package kd.wtc.wtss.common.dto.mobilehome;

import java.io.Serializable;
import java.util.List;

/**
 * State of one calendar day: holiday name, date attribute ("OFFDAY", "HOLIDAY", "WORKDAY"), off
 * day, abnormal, and the bill labels of the day.
 */
public class DateStateModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;

    private boolean abnormal;

    private String holiday;

    private String dateAttribute;

    private boolean off;

    private List<String> billList;

    public DateStateModel() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    /**
     * A null flag (absent from the schedule data) counts as false.
     */
    public void setAbnormal(Boolean abnormal) {
        this.abnormal = Boolean.TRUE.equals(abnormal);
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public boolean isOff() {
        return off;
    }

    /**
     * A null flag (absent from the schedule data) counts as false.
     */
    public void setOff(Boolean off) {
        this.off = Boolean.TRUE.equals(off);
    }

    public List<String> getBillList() {
        return billList;
    }

    public void setBillList(List<String> billList) {
        this.billList = billList;
    }
}
