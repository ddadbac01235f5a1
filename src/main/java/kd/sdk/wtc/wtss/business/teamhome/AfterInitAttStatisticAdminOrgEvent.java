package kd.sdk.wtc.wtss.business.teamhome;

import java.util.List;

/**
 * Raised after the admin orgs a manager is in charge of were collected for the team statistics.
 * The plugin may change, add or remove entries of the list, or set another list.
 */
public class AfterInitAttStatisticAdminOrgEvent {

    private Long currentPersonId;

    private List<AttStatisticAdminOrgParam> attStatisticAdminOrgParams;

    public AfterInitAttStatisticAdminOrgEvent() {
    }

    public Long getCurrentPersonId() {
        return currentPersonId;
    }

    public void setCurrentPersonId(Long currentPersonId) {
        this.currentPersonId = currentPersonId;
    }

    /**
     * The list itself (not a copy).
     */
    public List<AttStatisticAdminOrgParam> getAttStatisticAdminOrgParams() {
        return attStatisticAdminOrgParams;
    }

    public void setAttStatisticAdminOrgParams(List<AttStatisticAdminOrgParam> attStatisticAdminOrgParams) {
        this.attStatisticAdminOrgParams = attStatisticAdminOrgParams;
    }
}
