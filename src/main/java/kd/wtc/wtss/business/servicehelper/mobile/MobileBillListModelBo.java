package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * One bill of the mobile bill list as read from a bill row or a plugin's bill: ids, status,
 * header dates, submit and modify time, apply type code, person and creator, change flag, and for
 * supplementary sign and shift swap bills the entry rows that hold the dates.
 */
public class MobileBillListModelBo {

    private Long id;

    private String billStatus;

    private Date startDate;

    private Date endDate;

    private Date submitDate;

    private Date modifyTime;

    private String applyType;

    private Long personId;

    private String personName;

    private Long creatorId;

    private String creatorName;

    private boolean change;

    private DynamicObjectCollection entryEntity;

    public MobileBillListModelBo() {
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

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public DynamicObjectCollection getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(DynamicObjectCollection entryEntity) {
        this.entryEntity = entryEntity;
    }
}
