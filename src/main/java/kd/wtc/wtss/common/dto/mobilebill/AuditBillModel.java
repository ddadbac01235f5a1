/*
 * Carries one row of the mobile bill list as a plain bean that callers fill through setters. Its
 * only logic maps the numeric billType to a localized label through ResManager.loadKDString.
 * getBillTypeName exists both as a static lookup by code and as an instance shortcut, so other
 * code can name a type without building a bean.
 */
package kd.wtc.wtss.common.dto.mobilebill;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

/**
 * One bill of the mobile bill list as shown to the client. Bill types: 1 business trip, 2 leave,
 * 3 overtime, 4 supplementary sign, 5 shift swap.
 */
public class AuditBillModel {

    private Long id;

    /**
     * Primitive int, so it reads 0 until set, and 0 has no case in the lookup below.
     */
    private int billType;

    private String billStatus;

    /**
     * The submit, start and end times are held as already formatted strings, so this bean does no
     * date formatting; only modifytime stays a Date.
     */
    private String submitDate;

    private String startTime;

    private String endTime;

    private Date modifytime;

    private int applyType;

    private Long personId;

    private String personName;

    private Long creatorid;

    /**
     * Primitive flag, false unless setChange is called with true.
     */
    private boolean change;

    private String billTitle;

    public AuditBillModel() {
    }

    /**
     * The name of a bill type code, or null for an unknown code.
     */
    public static String getBillTypeName(int billType) {
        // Each case loads a label from the wtc-wtss-common resource project by key, with the
        // Chinese text as the fallback. Keys AuditBillModel_0 to _4 follow codes 1 to 5 in order,
        // so adding a type needs both a new case and a new key.
        switch (billType) {
            case 1:
                return ResManager.loadKDString("出差", "AuditBillModel_0", "wtc-wtss-common", new Object[0]);
            case 2:
                return ResManager.loadKDString("请假", "AuditBillModel_1", "wtc-wtss-common", new Object[0]);
            case 3:
                return ResManager.loadKDString("加班", "AuditBillModel_2", "wtc-wtss-common", new Object[0]);
            case 4:
                return ResManager.loadKDString("补签", "AuditBillModel_3", "wtc-wtss-common", new Object[0]);
            case 5:
                return ResManager.loadKDString("调班", "AuditBillModel_4", "wtc-wtss-common", new Object[0]);
            default:
                // Codes outside 1 to 5 return null, so a caller that shows the name must handle
                // null.
                return null;
        }
    }

    /**
     * The name of this bill's type.
     */
    public String getBillTypeName() {
        // Delegates to the static lookup, so a bean whose billType was never set (0) returns null.
        return getBillTypeName(billType);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    public int getApplyType() {
        return applyType;
    }

    public void setApplyType(int applyType) {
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

    public Long getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(Long creatorid) {
        this.creatorid = creatorid;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public String getBillTitle() {
        return billTitle;
    }

    public void setBillTitle(String billTitle) {
        this.billTitle = billTitle;
    }
}
