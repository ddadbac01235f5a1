package kd.sdk.wtc.wtss.business.teamhome;

import java.util.Collection;

import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;

/**
 * Raised before the team statistics are queried, with the attendance file versions counted. The
 * plugin changes the versions or the collection in place.
 */
public class BeforeQueryAttStatisticEvent {

    private Long currentPersonId;

    private Collection<AttFileVersion> attFileVersions;

    public BeforeQueryAttStatisticEvent() {
    }

    public Long getCurrentPersonId() {
        return currentPersonId;
    }

    public void setCurrentPersonId(Long currentPersonId) {
        this.currentPersonId = currentPersonId;
    }

    /**
     * The collection itself (not a copy).
     */
    public Collection<AttFileVersion> getAttFileVersions() {
        return attFileVersions;
    }

    public void setAttFileVersions(Collection<AttFileVersion> attFileVersions) {
        this.attFileVersions = attFileVersions;
    }
}
