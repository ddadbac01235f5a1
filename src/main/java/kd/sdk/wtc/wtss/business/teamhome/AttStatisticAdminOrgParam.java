package kd.sdk.wtc.wtss.business.teamhome;

import java.time.LocalDate;

/**
 * An admin org a manager is in charge of, with the dates of that charge.
 */
public class AttStatisticAdminOrgParam {

    private long boId;

    private LocalDate startDate;

    private LocalDate endDate;

    public AttStatisticAdminOrgParam() {
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
