/*
 * Groups the period picker's attendance periods under one year; a PeriodModel holds a list of
 * these, and each one holds its PeriodDetailModel entries.
 */
package kd.wtc.wtss.common.dto.mobilehome;

import java.util.List;

/**
 * The attendance periods of one year ("yyyy").
 */
public class PeriodYearModel {

    private String year;

    /**
     * Periods of this year; it stays null until set.
     */
    private List<PeriodDetailModel> attList;

    public PeriodYearModel() {
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public List<PeriodDetailModel> getAttList() {
        return attList;
    }

    public void setAttList(List<PeriodDetailModel> attList) {
        this.attList = attList;
    }
}
