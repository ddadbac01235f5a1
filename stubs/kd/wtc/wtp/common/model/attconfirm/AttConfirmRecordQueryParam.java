/* Small working replacement of the neighbour attendance module's confirmation-record query parameter: the filters the query service applies. */
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;

public class AttConfirmRecordQueryParam {

    private Set<Long> ids;
    private boolean queryNotEffect;
    private Set<Long> attFileBoIdSet;
    private Set<AttConRecordStatusEnum> status;
    private AttConRecordTypeEnum type;
    private Set<Long> perAttPeriodIdSet;
    private Date startDate;
    private Date endDate;
    private QFilter customQFilter;

    public AttConfirmRecordQueryParam() {
    }

    public Set<Long> getIds() {
        return ids;
    }

    public void setIds(Set<Long> ids) {
        this.ids = ids;
    }

    public boolean isQueryNotEffect() {
        return queryNotEffect;
    }

    public void setQueryNotEffect(boolean queryNotEffect) {
        this.queryNotEffect = queryNotEffect;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Set<AttConRecordStatusEnum> getStatus() {
        return status;
    }

    public void setStatus(Set<AttConRecordStatusEnum> status) {
        this.status = status;
    }

    public AttConRecordTypeEnum getType() {
        return type;
    }

    public void setType(AttConRecordTypeEnum type) {
        this.type = type;
    }

    public Set<Long> getPerAttPeriodIdSet() {
        return perAttPeriodIdSet;
    }

    public void setPerAttPeriodIdSet(Set<Long> perAttPeriodIdSet) {
        this.perAttPeriodIdSet = perAttPeriodIdSet;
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

    public QFilter getCustomQFilter() {
        return customQFilter;
    }

    public void setCustomQFilter(QFilter customQFilter) {
        this.customQFilter = customQFilter;
    }
}
