/*
 * Holds one person's statistic value together with person, file and organization display fields
 * for a team statistic ranking. compareTo gives the sort order, so a list of these can be sorted
 * directly with Collections.sort or a sorted stream. Only staValue and personNumber take part in
 * ordering; every other field is plain data set through setters.
 */
package kd.wtc.wtss.common.dto.mobilehome;

/**
 * One person's value of a team statistic source, with the person's file data. The natural order
 * is the ranking order: larger value first, then person number ascending.
 */
public class AttDataSourceDetailsModel implements Comparable<AttDataSourceDetailsModel> {

    private Long personId;

    /**
     * Primitive double, 0.0 until set, so an unfilled bean ranks as a value of zero.
     */
    private double staValue;

    private String pictureUrl;

    private long boId;

    private String depemp;

    private String job;

    private String position;

    private String attfileNumber;

    private String personName;

    private String personNumber;

    private String org;

    private String company;

    private String affiliateAdminOrg;

    public AttDataSourceDetailsModel() {
    }

    /**
     * equals is not overridden, so two distinct beans with the same value and number compare as 0
     * without being equal, and a TreeSet would keep only one of them.
     */
    @Override
    public int compareTo(AttDataSourceDetailsModel other) {
        // The arguments are swapped so larger values come first. With this at 8.5 and other at
        // 3.0, Double.compare(3.0, 8.5) is -1, so the 8.5 bean sorts first. Double.compare also
        // puts NaN above every number, so NaN ranks at the top.
        int byValue = Double.compare(other.staValue, this.staValue);
        if (byValue != 0) {
            return byValue;
        }
        // Among equal values, a bean without a person number sorts after any bean that has one,
        // and two beans without numbers compare equal.
        if (this.personNumber == null) {
            return other.personNumber == null ? 0 : 1;
        }
        if (other.personNumber == null) {
            return -1;
        }
        // Compares by UTF-16 code units, not numerically, so "10" sorts before "9".
        return this.personNumber.compareTo(other.personNumber);
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public double getStaValue() {
        return staValue;
    }

    public void setStaValue(double staValue) {
        this.staValue = staValue;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public String getDepemp() {
        return depemp;
    }

    public void setDepemp(String depemp) {
        this.depemp = depemp;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAttfileNumber() {
        return attfileNumber;
    }

    public void setAttfileNumber(String attfileNumber) {
        this.attfileNumber = attfileNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public void setAffiliateAdminOrg(String affiliateAdminOrg) {
        this.affiliateAdminOrg = affiliateAdminOrg;
    }
}
