package kd.wtc.wtss.common.dto.mobilehome;

/**
 * One attendance period of a person in the period picker: file boid, period id, begin and end
 * ("yyyy-MM-dd"), label "name(yyyyMMdd~yyyyMMdd)" and the id of the attendance period it comes
 * from.
 */
public class PeriodDetailModel {

    private String attFileBid;

    private Long id;

    private String beginDate;

    private String endDate;

    private String period;

    private String originalPeriodId;

    public PeriodDetailModel() {
    }

    public String getAttFileBid() {
        return attFileBid;
    }

    public void setAttFileBid(String attFileBid) {
        this.attFileBid = attFileBid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getOriginalPeriodId() {
        return originalPeriodId;
    }

    public void setOriginalPeriodId(String originalPeriodId) {
        this.originalPeriodId = originalPeriodId;
    }
}
