/*
 * A plain mutable bean that carries one summary source of a user's summary cards. It holds the
 * source's identity and display flags, how its value is typed and measured, and the attendance
 * items behind the value. It does no lookups or arithmetic itself; whoever builds it sets each
 * field.
 */
package kd.wtc.wtss.common.dto.summaryconf;

import java.util.Set;

/**
 * One summary source (personal summary or quota source) of a user's summary cards: the source,
 * its flags, data type ("0" counts, "1" durations), unit, attendance items and computed value.
 */
public class SummaryConfDetail {

    /**
     * A primitive long, so an unset source reads as 0 rather than null.
     */
    private long sourceId;

    private String name;

    /**
     * Both flags default to false when never set.
     */
    private boolean display;

    private boolean adjustment;

    private String datatype;

    /**
     * UnitDataEnum.getRetDesc maps codes "1" to "5" to unit text and turns any other value, null
     * included, into an empty string.
     */
    private String unit;

    /**
     * Ids of the attendance items whose values make up this source; null until set.
     */
    private Set<Long> attItems;

    /**
     * Kept as a String rather than a number, so any formatting happens before it is set here.
     */
    private String attItemValue;

    public SummaryConfDetail() {
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Set<Long> getAttItems() {
        return attItems;
    }

    public void setAttItems(Set<Long> attItems) {
        this.attItems = attItems;
    }

    public String getAttItemValue() {
        return attItemValue;
    }

    public void setAttItemValue(String attItemValue) {
        this.attItemValue = attItemValue;
    }
}
