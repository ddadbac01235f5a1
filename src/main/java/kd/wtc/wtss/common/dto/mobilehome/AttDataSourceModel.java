/*
 * Plain bean for one statistic card on the team home. It carries the data source's id and name,
 * its value as text with a unit, two flags, the value-taking method and the per-person
 * AttDataSourceDetailsModel rows. It has no logic; callers fill and read it through setters and
 * getters.
 */
package kd.wtc.wtss.common.dto.mobilehome;

import java.util.List;

/**
 * A statistic source card of the team home: the source, its display value and unit, its flags,
 * how its value is taken ("2" from a KPI target) and the per-person details.
 */
public class AttDataSourceModel {

    private Long attDataSourceId;

    private String attDataSourceName;

    /**
     * The value is kept as text, so any rounding or formatting happens before it is set; the bean
     * never parses it.
     */
    private String attDataSourceValue;

    private String unit;

    /**
     * Both primitive flags read false until set.
     */
    private boolean display;

    private boolean adjustment;

    /**
     * Stored as a plain string; the bean does not check it against the known codes.
     */
    private String valTakeMethod;

    /**
     * Stored by reference and null until set. Sorting it uses AttDataSourceDetailsModel's natural
     * order, largest value first.
     */
    private List<AttDataSourceDetailsModel> attDataSourceDetails;

    public AttDataSourceModel() {
    }

    public Long getAttDataSourceId() {
        return attDataSourceId;
    }

    public void setAttDataSourceId(Long attDataSourceId) {
        this.attDataSourceId = attDataSourceId;
    }

    public String getAttDataSourceName() {
        return attDataSourceName;
    }

    public void setAttDataSourceName(String attDataSourceName) {
        this.attDataSourceName = attDataSourceName;
    }

    public String getAttDataSourceValue() {
        return attDataSourceValue;
    }

    public void setAttDataSourceValue(String attDataSourceValue) {
        this.attDataSourceValue = attDataSourceValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isAdjustment() {
        return adjustment;
    }

    public void setAdjustment(boolean adjustment) {
        this.adjustment = adjustment;
    }

    public String getValTakeMethod() {
        return valTakeMethod;
    }

    public void setValTakeMethod(String valTakeMethod) {
        this.valTakeMethod = valTakeMethod;
    }

    public List<AttDataSourceDetailsModel> getAttDataSourceDetails() {
        return attDataSourceDetails;
    }

    public void setAttDataSourceDetails(List<AttDataSourceDetailsModel> attDataSourceDetails) {
        this.attDataSourceDetails = attDataSourceDetails;
    }
}
