/* Small working replacement of the neighbour attendance module's personal quota query DTO: query in, values and detail ids per quota index out. */
package kd.wtc.wtp.common.model.personhome;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuotaIndexQueryDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long personId;
    private Date startDate;
    private Date endDate;
    private Map<Long, List<Long>> indexIdAndAttItemIdListMap;
    private boolean queryByFileBoId;
    private List<Long> personFileBoIdList;
    private Map<Long, BigDecimal> indexIdAndValueMap = new HashMap<>();
    private Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap = new HashMap<>();

    public QuotaIndexQueryDto() {
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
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

    public boolean isQueryByFileBoId() {
        return queryByFileBoId;
    }

    public void setQueryByFileBoId(boolean queryByFileBoId) {
        this.queryByFileBoId = queryByFileBoId;
    }

    public List<Long> getPersonFileBoIdList() {
        return personFileBoIdList;
    }

    public void setPersonFileBoIdList(List<Long> personFileBoIdList) {
        this.personFileBoIdList = personFileBoIdList;
    }

    public Map<Long, BigDecimal> getIndexIdAndValueMap() {
        return indexIdAndValueMap;
    }

    public void setIndexIdAndValueMap(Map<Long, BigDecimal> indexIdAndValueMap) {
        this.indexIdAndValueMap = indexIdAndValueMap;
    }

    public Map<Long, Set<Long>> getIndexIdAndQuotaDetailIdListMap() {
        return indexIdAndQuotaDetailIdListMap;
    }

    public void setIndexIdAndQuotaDetailIdListMap(Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap) {
        this.indexIdAndQuotaDetailIdListMap = indexIdAndQuotaDetailIdListMap;
    }
}
