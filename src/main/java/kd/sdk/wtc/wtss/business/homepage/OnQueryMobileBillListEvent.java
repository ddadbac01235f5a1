/*
 * Carries the conditions of one mobile bill list query to a plugin and carries the plugin's answer
 * back. The conditions are written only through the nested Builder, which fills one private
 * instance, so the event itself has no setters for them; only the row count and the bill data can
 * be set. A row count of -1 marks the query as unanswered, and the bill array is never null.
 */
package kd.sdk.wtc.wtss.business.homepage;

import java.util.Date;
import java.util.List;

import kd.sdk.wtc.wtbs.common.enums.WTCBillType;

/**
 * Raised before the mobile bill list is queried, with the query's conditions. A plugin that
 * answers the query itself sets the row count (0 or more) and, unless only counting, the bills;
 * the row count stays -1 otherwise and the built-in query runs.
 */
public class OnQueryMobileBillListEvent {

    private String appId;

    private Long attPersonId;

    private WTCBillType billType;

    /**
     * The list is stored by reference, so a plugin can still change its contents even though there
     * is no setter.
     */
    private List<String> searchBillStatus;

    private Long orgId;

    /**
     * Stays 0 when the builder never sets it; the same holds for pageStart.
     */
    private int pageSize;

    private int pageStart;

    private Long userId;

    private String searchPersonName;

    private boolean onlyCount;

    private Date searchStartDate;

    private Date searchEndDate;

    /**
     * -1 is the unanswered sentinel and 0 is a real answer meaning no rows, so a plugin that
     * answers with an empty result sets 0 rather than leaving the default.
     */
    private int rowCount = -1;

    /**
     * Starts as an empty array so callers can iterate it without a null check.
     */
    private MobileBillListDto[] billData = new MobileBillListDto[0];

    /**
     * Private so that instances come only from the Builder.
     */
    private OnQueryMobileBillListEvent() {
    }

    public String getAppId() {
        return appId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public WTCBillType getBillType() {
        return billType;
    }

    public List<String> getSearchBillStatus() {
        return searchBillStatus;
    }

    public Long getOrgId() {
        return orgId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageStart() {
        return pageStart;
    }

    public Long getUserId() {
        return userId;
    }

    public String getSearchPersonName() {
        return searchPersonName;
    }

    public boolean isOnlyCount() {
        return onlyCount;
    }

    public Date getSearchStartDate() {
        return searchStartDate;
    }

    public Date getSearchEndDate() {
        return searchEndDate;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public MobileBillListDto[] getBillData() {
        return billData;
    }

    public void setBillData(MobileBillListDto[] billData) {
        // A null argument is replaced by an empty array, so getBillData never returns null; a
        // non-null array is kept by reference, not copied.
        this.billData = billData == null ? new MobileBillListDto[0] : billData;
    }

    /**
     * Builds the event from the query's conditions.
     */
    public static class Builder {

        /**
         * The builder holds this one event from the start, and each builder setter writes straight
         * into it.
         */
        private final OnQueryMobileBillListEvent event = new OnQueryMobileBillListEvent();

        public Builder() {
        }

        public Builder setAppId(String appId) {
            event.appId = appId;
            return this;
        }

        public Builder setAttPersonId(Long attPersonId) {
            event.attPersonId = attPersonId;
            return this;
        }

        public Builder setBillType(WTCBillType billType) {
            event.billType = billType;
            return this;
        }

        public Builder setSearchBillStatus(List<String> searchBillStatus) {
            event.searchBillStatus = searchBillStatus;
            return this;
        }

        public Builder setOrgId(Long orgId) {
            event.orgId = orgId;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            event.pageSize = pageSize;
            return this;
        }

        public Builder setPageStart(int pageStart) {
            event.pageStart = pageStart;
            return this;
        }

        public Builder setUserId(Long userId) {
            event.userId = userId;
            return this;
        }

        public Builder setSearchPersonName(String searchPersonName) {
            event.searchPersonName = searchPersonName;
            return this;
        }

        public Builder setOnlyCount(boolean onlyCount) {
            event.onlyCount = onlyCount;
            return this;
        }

        public Builder setSearchStartDate(Date searchStartDate) {
            event.searchStartDate = searchStartDate;
            return this;
        }

        public Builder setSearchEndDate(Date searchEndDate) {
            event.searchEndDate = searchEndDate;
            return this;
        }

        /**
         * Returns that same instance, not a copy: calling build twice yields the same object, and
         * builder setter calls made after build still change it.
         */
        public OnQueryMobileBillListEvent build() {
            return event;
        }
    }
}
