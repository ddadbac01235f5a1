/*
 * Bean for one day of a person's attendance on the mobile home page. It nests the other mobilehome
 * beans: BillModel for the day's bills, ExRecordModel for abnormal records,
 * AbnormalDealMethodModel for handling methods and CardRecordModel for each shift segment. Every
 * list is null until set and is stored by reference, and the class adds no logic.
 */
package kd.wtc.wtss.common.dto.mobilehome;

import java.util.List;

/**
 * One day's punch record of a person for the mobile home page: abnormal state and handling
 * methods, card records per shift segment ("1" multi-punch list, "2" single sign), shift periods
 * and name, and the day's bill details.
 */
public class AttRecordModel {

    /**
     * The day is kept as a string; the bean neither parses nor checks its format.
     */
    private String date;

    /**
     * Primitive flags such as this one read false until set.
     */
    private boolean abnormal;

    private List<BillModel> details;

    /**
     * This flag and nonNormalAbnormalList are set separately; nothing here keeps the flag in step
     * with whether the list is empty.
     */
    private boolean nonNormalAbnormal;

    private List<ExRecordModel> nonNormalAbnormalList;

    private List<AbnormalDealMethodModel> abnormalDealMethods;

    private boolean existAtt;

    /**
     * Read together with cardType; the bean does not check that the list's shape fits the type.
     */
    private List<CardRecordModel> cardRecord;

    private String cardType;

    /**
     * Plain strings in the order given; the bean does not parse them.
     */
    private List<String> shiftPeriod;

    private String shiftName;

    public AttRecordModel() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public List<BillModel> getDetails() {
        return details;
    }

    public void setDetails(List<BillModel> details) {
        this.details = details;
    }

    public boolean isNonNormalAbnormal() {
        return nonNormalAbnormal;
    }

    public void setNonNormalAbnormal(boolean nonNormalAbnormal) {
        this.nonNormalAbnormal = nonNormalAbnormal;
    }

    public List<ExRecordModel> getNonNormalAbnormalList() {
        return nonNormalAbnormalList;
    }

    public void setNonNormalAbnormalList(List<ExRecordModel> nonNormalAbnormalList) {
        this.nonNormalAbnormalList = nonNormalAbnormalList;
    }

    public List<AbnormalDealMethodModel> getAbnormalDealMethods() {
        return abnormalDealMethods;
    }

    public void setAbnormalDealMethods(List<AbnormalDealMethodModel> abnormalDealMethods) {
        this.abnormalDealMethods = abnormalDealMethods;
    }

    public boolean isExistAtt() {
        return existAtt;
    }

    public void setExistAtt(boolean existAtt) {
        this.existAtt = existAtt;
    }

    public List<CardRecordModel> getCardRecord() {
        return cardRecord;
    }

    public void setCardRecord(List<CardRecordModel> cardRecord) {
        this.cardRecord = cardRecord;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public List<String> getShiftPeriod() {
        return shiftPeriod;
    }

    public void setShiftPeriod(List<String> shiftPeriod) {
        this.shiftPeriod = shiftPeriod;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }
}
