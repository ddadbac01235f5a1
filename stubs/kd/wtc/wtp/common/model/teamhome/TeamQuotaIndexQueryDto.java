/* Small working replacement of the neighbour attendance module's team quota query DTO: query in, quota values per person and index out. */
package kd.wtc.wtp.common.model.teamhome;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamQuotaIndexQueryDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> personIdList;
    private Date startDate;
    private Date endDate;
    private Map<Long, List<Long>> indexIdAndAttItemIdListMap;
    private Map<Long, PersonInfoDto> personInfoMap;
    private Long adminOrgId;
    /** Output: person id to (quota index id to value). */
    private Map<Long, Map<Long, BigDecimal>> personIdAndIndexValueMap = new HashMap<>();

    public TeamQuotaIndexQueryDto() {
    }

    public List<Long> getPersonIdList() {
        return personIdList;
    }

    public void setPersonIdList(List<Long> personIdList) {
        this.personIdList = personIdList;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Map<Long, List<Long>> getIndexIdAndAttItemIdListMap() {
        return indexIdAndAttItemIdListMap;
    }

    public void setIndexIdAndAttItemIdListMap(Map<Long, List<Long>> indexIdAndAttItemIdListMap) {
        this.indexIdAndAttItemIdListMap = indexIdAndAttItemIdListMap;
    }

    public Map<Long, PersonInfoDto> getPersonInfoMap() {
        return personInfoMap;
    }

    public void setPersonInfoMap(Map<Long, PersonInfoDto> personInfoMap) {
        this.personInfoMap = personInfoMap;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Map<Long, Map<Long, BigDecimal>> getPersonIdAndIndexValueMap() {
        return personIdAndIndexValueMap;
    }

    public void setPersonIdAndIndexValueMap(Map<Long, Map<Long, BigDecimal>> personIdAndIndexValueMap) {
        this.personIdAndIndexValueMap = personIdAndIndexValueMap;
    }
}
