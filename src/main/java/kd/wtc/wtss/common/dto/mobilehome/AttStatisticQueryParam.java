/*
 * Extends the SDK's AttStatisticTargetQueryParam with the inputs the team statistic code needs, as
 * fields set and read through accessors. Its one piece of logic is the static thenTupleDate, which
 * turns any date into the start and end of its calendar month. Callers can use that pair for
 * queryStartDate and queryEndDate.
 */
package kd.wtc.wtss.common.dto.mobilehome;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.wtc.wtss.business.teamhome.AttStatisticTargetQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/**
 * Query of the team statistics: who asks, the team rule, the statistic type, layout and terminal,
 * the day and period range, the team's files and periods, and the manager's admin orgs with their
 * charge ranges. Cached on the page as JSON.
 */
public class AttStatisticQueryParam extends AttStatisticTargetQueryParam {

    private Long personId;

    /**
     * Primitive long, 0 until set.
     */
    private long ruleId;

    private Date queryStartDate;

    private Date queryEndDate;

    /**
     * Sets are stored by reference and are null until set.
     */
    private Set<Long> fileVidSet;

    private Set<Long> periodEntrySet;

    private StaTypeEnum staTypeEnum;

    private StaCombinationTerminal staCombinationTerminal;

    private StaCombinationConfProEnum staCombinationConfProEnum;

    /** Ranking size: null the default, 0 unlimited. */
    private Integer count;

    private Long chickSourceId;

    private List<Long> allAdminOrgIdList;

    private boolean showBoard;

    /**
     * Keyed by a Long id, each value is a list of untyped row maps; the bean does not define their
     * keys.
     */
    private Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap;

    public AttStatisticQueryParam() {
    }

    /**
     * The period range of a chosen date: the first day of its month at 00:00:00 to the last day
     * of its month at 23:59:59.
     */
    public static Tuple<Date, Date> thenTupleDate(Date chooseDate) {
        // Calendar.getInstance uses the JVM's default time zone and locale, so the month bounds
        // follow the server's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chooseDate);
        // Day 1 exists in every month, so this step never rolls the month over.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // getTime returns a new Date, so later changes to the calendar leave the start unchanged.
        Date start = calendar.getTime();
        // getActualMaximum gives the real length of that month: 29 for February in a leap year, 28
        // otherwise, and 30 for April.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Milliseconds keep the 0 set for the start, so the range ends at 23:59:59.000, and an
        // instant later in that last second falls outside it.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // The Tuple holds the start first and the end second.
        return new Tuple<>(start, calendar.getTime());
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public Date getQueryStartDate() {
        return queryStartDate;
    }

    public void setQueryStartDate(Date queryStartDate) {
        this.queryStartDate = queryStartDate;
    }

    public Date getQueryEndDate() {
        return queryEndDate;
    }

    public void setQueryEndDate(Date queryEndDate) {
        this.queryEndDate = queryEndDate;
    }

    public Set<Long> getFileVidSet() {
        return fileVidSet;
    }

    public void setFileVidSet(Set<Long> fileVidSet) {
        this.fileVidSet = fileVidSet;
    }

    public Set<Long> getPeriodEntrySet() {
        return periodEntrySet;
    }

    public void setPeriodEntrySet(Set<Long> periodEntrySet) {
        this.periodEntrySet = periodEntrySet;
    }

    public StaTypeEnum getStaTypeEnum() {
        return staTypeEnum;
    }

    public void setStaTypeEnum(StaTypeEnum staTypeEnum) {
        this.staTypeEnum = staTypeEnum;
    }

    public StaCombinationTerminal getStaCombinationTerminal() {
        return staCombinationTerminal;
    }

    public void setStaCombinationTerminal(StaCombinationTerminal staCombinationTerminal) {
        this.staCombinationTerminal = staCombinationTerminal;
    }

    public StaCombinationConfProEnum getStaCombinationConfProEnum() {
        return staCombinationConfProEnum;
    }

    public void setStaCombinationConfProEnum(StaCombinationConfProEnum staCombinationConfProEnum) {
        this.staCombinationConfProEnum = staCombinationConfProEnum;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getChickSourceId() {
        return chickSourceId;
    }

    public void setChickSourceId(Long chickSourceId) {
        this.chickSourceId = chickSourceId;
    }

    public List<Long> getAllAdminOrgIdList() {
        return allAdminOrgIdList;
    }

    public void setAllAdminOrgIdList(List<Long> allAdminOrgIdList) {
        this.allAdminOrgIdList = allAdminOrgIdList;
    }

    public boolean isShowBoard() {
        return showBoard;
    }

    public void setShowBoard(boolean showBoard) {
        this.showBoard = showBoard;
    }

    public Map<Long, List<Map<String, Object>>> getAdminOrgIdByPersonIdPlusMap() {
        return adminOrgIdByPersonIdPlusMap;
    }

    public void setAdminOrgIdByPersonIdPlusMap(Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap) {
        this.adminOrgIdByPersonIdPlusMap = adminOrgIdByPersonIdPlusMap;
    }
}
