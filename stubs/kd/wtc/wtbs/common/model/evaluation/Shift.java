/* Small working replacement of the neighbour attendance module's shift of a day (times in seconds from midnight), for running this module outside the host. */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;

public class Shift implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private Integer lastShiftStartDate;
    private Integer lastShiftEndDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    public void setLastShiftStartDate(Integer lastShiftStartDate) {
        this.lastShiftStartDate = lastShiftStartDate;
    }

    public Integer getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    public void setLastShiftEndDate(Integer lastShiftEndDate) {
        this.lastShiftEndDate = lastShiftEndDate;
    }
}
