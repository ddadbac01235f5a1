package kd.wtc.wtss.common.dto.mobilehome;

import java.util.List;

/**
 * Payload of the period picker: type, the current period label and its file boid, and the
 * periods grouped by year.
 */
public class PeriodModel {

    private int type;

    private String curPeriod;

    private String attFileBid;

    private List<PeriodYearModel> periodList;

    public PeriodModel() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCurPeriod() {
        return curPeriod;
    }

    public void setCurPeriod(String curPeriod) {
        this.curPeriod = curPeriod;
    }

    public String getAttFileBid() {
        return attFileBid;
    }

    public void setAttFileBid(String attFileBid) {
        this.attFileBid = attFileBid;
    }

    public List<PeriodYearModel> getPeriodList() {
        return periodList;
    }

    public void setPeriodList(List<PeriodYearModel> periodList) {
        this.periodList = periodList;
    }
}
