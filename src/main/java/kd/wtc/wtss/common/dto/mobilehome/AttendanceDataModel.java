package kd.wtc.wtss.common.dto.mobilehome;

/**
 * Arrival board of a team day: files that punched, and files due to punch.
 */
public class AttendanceDataModel {

    private Integer valueActual;

    private Integer valueShould;

    public AttendanceDataModel() {
    }

    public Integer getValueActual() {
        return valueActual;
    }

    public void setValueActual(Integer valueActual) {
        this.valueActual = valueActual;
    }

    public Integer getValueShould() {
        return valueShould;
    }

    public void setValueShould(Integer valueShould) {
        this.valueShould = valueShould;
    }
}
