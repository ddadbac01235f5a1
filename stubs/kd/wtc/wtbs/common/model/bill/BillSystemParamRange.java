/* Small working replacement of the neighbour attendance module's bill date-range limit ("year"/"month"/"day" and a count), for running this module outside the host. */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;

public class BillSystemParamRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unit;
    private Integer range;

    public BillSystemParamRange() {
    }

    public BillSystemParamRange(String unit, Integer range) {
        this.unit = unit;
        this.range = range;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getRange() {
        return range;
    }
}
