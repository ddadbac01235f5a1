/*
 * Plain mutable bean for one bill of the mobile bill list: every field starts null, each setter
 * stores its argument unchanged, and each getter returns what was stored, with no validation.
 */
package kd.sdk.wtc.wtss.business.homepage;

import java.util.Date;

/**
 * One bill of the mobile bill list as a plugin supplies it.
 */
public class MobileBillListDto {

    /**
     * Boxed Long, so an unset id reads as null rather than 0.
     */
    private Long id;

    private String billStatus;

    /**
     * This and the other Date fields keep the caller's object, not a copy, so mutating a Date
     * after setting it also changes this bill.
     */
    private Date startDate;

    private Date endDate;

    private Date submitDate;

    private Date modifyTime;

    /** Apply type code ("applytyperadio"): digits, otherwise taken as 1. */
    private String applyType;

    private Long personId;

    private String personName;

    private Long creatorId;

    private String creatorName;

    /**
     * The no-arg constructor lets a subclass or a plugin create an empty bill and then fill it
     * through the setters.
     */
    public MobileBillListDto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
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

    public Date getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(Date submitDate) {
        this.submitDate = submitDate;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getApplyType() {
        return applyType;
    }

    /**
     * No check is made here; a code that is not digits is stored as given.
     */
    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }
}
