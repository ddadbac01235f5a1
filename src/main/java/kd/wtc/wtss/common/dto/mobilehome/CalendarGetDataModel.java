package kd.wtc.wtss.common.dto.mobilehome;

import java.util.ArrayList;
import java.util.List;

/**
 * Input of the attendance calendar: the dates ("yyyy-MM-dd") to build.
 */
public class CalendarGetDataModel {

    private List<String> dateList = new ArrayList<>(31);

    public CalendarGetDataModel() {
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }
}
