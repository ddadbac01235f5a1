package kd.sdk.wtc.wtss.business.teamhome;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Query of a team statistic target: the date, the team's attendance files (file boid →
 * attendance person id) and the affiliated admin org.
 */
public class AttStatisticTargetQueryParam {

    private Date queryDate;

    private Map<Long, Long> attFileMap = new HashMap<>(16);

    private Long affiliateAdminOrgId;

    public AttStatisticTargetQueryParam() {
    }

    /**
     * The boids of the team's attendance files.
     */
    public Set<Long> thenAttFileSet() {
        if (attFileMap == null) {
            attFileMap = new HashMap<>(16);
        }
        return attFileMap.keySet();
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public Map<Long, Long> getAttFileMap() {
        return attFileMap;
    }

    public void setAttFileMap(Map<Long, Long> attFileMap) {
        this.attFileMap = attFileMap;
    }

    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }
}
