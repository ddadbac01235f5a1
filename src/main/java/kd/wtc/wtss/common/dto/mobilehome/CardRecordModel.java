/*
 * Bean for one shift segment in AttRecordModel's cardRecord list, with a work side and an off
 * side. Each side has a due punch time, an actual punch time and place, a due flag and a status.
 * Times and statuses are preformatted strings and the class has no logic. Keeping the due flags,
 * times and statuses consistent is left to whoever fills the bean.
 */
package kd.wtc.wtss.common.dto.mobilehome;

/**
 * One shift segment of a day: should-punch times, actual punch times and places, the two preset
 * alternative address columns, whether punches are due, and the punch statuses.
 */
public class CardRecordModel {

    private String workShouldCardTime;

    private String offShouldCardTime;

    /**
     * Null until set; the bean does not compare it with workShouldCardTime, so the status comes
     * only from workCardStatus.
     */
    private String workCardTime;

    private String offCardTime;

    private String workCardPosition;

    private String offCardPosition;

    /**
     * The two preset columns are carried as they are given; nothing in this class reads them.
     */
    private String preSetBiz1;

    private String preSetBiz2;

    /**
     * Primitive flags, so an unfilled segment reports no punch due on either side.
     */
    private boolean workCardShould;

    private boolean offCardShould;

    /**
     * Statuses are free strings; the bean does not check them against any set of codes.
     */
    private String workCardStatus;

    private String offCardStatus;

    public CardRecordModel() {
    }

    public String getWorkShouldCardTime() {
        return workShouldCardTime;
    }

    public void setWorkShouldCardTime(String workShouldCardTime) {
        this.workShouldCardTime = workShouldCardTime;
    }

    public String getOffShouldCardTime() {
        return offShouldCardTime;
    }

    public void setOffShouldCardTime(String offShouldCardTime) {
        this.offShouldCardTime = offShouldCardTime;
    }

    public String getWorkCardTime() {
        return workCardTime;
    }

    public void setWorkCardTime(String workCardTime) {
        this.workCardTime = workCardTime;
    }

    public String getOffCardTime() {
        return offCardTime;
    }

    public void setOffCardTime(String offCardTime) {
        this.offCardTime = offCardTime;
    }

    public String getWorkCardPosition() {
        return workCardPosition;
    }

    public void setWorkCardPosition(String workCardPosition) {
        this.workCardPosition = workCardPosition;
    }

    public String getOffCardPosition() {
        return offCardPosition;
    }

    public void setOffCardPosition(String offCardPosition) {
        this.offCardPosition = offCardPosition;
    }

    public String getPreSetBiz1() {
        return preSetBiz1;
    }

    public void setPreSetBiz1(String preSetBiz1) {
        this.preSetBiz1 = preSetBiz1;
    }

    public String getPreSetBiz2() {
        return preSetBiz2;
    }

    public void setPreSetBiz2(String preSetBiz2) {
        this.preSetBiz2 = preSetBiz2;
    }

    public boolean isWorkCardShould() {
        return workCardShould;
    }

    public void setWorkCardShould(boolean workCardShould) {
        this.workCardShould = workCardShould;
    }

    public boolean isOffCardShould() {
        return offCardShould;
    }

    public void setOffCardShould(boolean offCardShould) {
        this.offCardShould = offCardShould;
    }

    public String getWorkCardStatus() {
        return workCardStatus;
    }

    public void setWorkCardStatus(String workCardStatus) {
        this.workCardStatus = workCardStatus;
    }

    public String getOffCardStatus() {
        return offCardStatus;
    }

    public void setOffCardStatus(String offCardStatus) {
        this.offCardStatus = offCardStatus;
    }
}
