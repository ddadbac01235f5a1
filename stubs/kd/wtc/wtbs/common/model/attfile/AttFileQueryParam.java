/* Small working replacement of the neighbour attendance module's attendance-file query parameters, for running this module outside the host. */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

/**
 * Every condition that is set must hold (AND). Unset conditions do not restrict.
 * authCheck (default true) keeps only files whose org the current user may view.
 */
public class AttFileQueryParam {

    /** The default select list. */
    public static String baseProperties = "id,boid,number,name,attperson,startdate,enddate,bsed,bsled,iscurrentversion";

    private boolean authCheck = true;
    private AttStatusEnum attStatus;
    private Set<Long> affiliateAdminOrgSetIds;
    private Long affiliateAdminOrgId;
    private Date startDate;
    private Date endDate;
    private Date queryDate;
    private QFilter qFilter;
    private String properties;
    private Set<Long> empPersonSetIds;
    private Set<Long> personSetIds;
    private Long attPersonId;
    private Boolean beCurrent;

    public AttFileQueryParam() {
    }

    /**
     * @param authCheck whether the current user's view permission on the files is checked
     */
    public AttFileQueryParam(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public boolean isAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public AttStatusEnum getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus;
    }

    public Set<Long> getAffiliateAdminOrgSetIds() {
        return affiliateAdminOrgSetIds;
    }

    public void setAffiliateAdminOrgSetIds(Set<Long> affiliateAdminOrgSetIds) {
        this.affiliateAdminOrgSetIds = affiliateAdminOrgSetIds;
    }

    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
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

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<Long> getEmpPersonSetIds() {
        return empPersonSetIds;
    }

    public void setEmpPersonSetIds(Set<Long> empPersonSetIds) {
        this.empPersonSetIds = empPersonSetIds;
    }

    public Set<Long> getPersonSetIds() {
        return personSetIds;
    }

    public void setPersonSetIds(Set<Long> personSetIds) {
        this.personSetIds = personSetIds;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }
}
