/* Small working replacement of the neighbour attendance module's team person-info DTO. */
package kd.wtc.wtp.common.model.teamhome;

import java.io.Serializable;

public class PersonInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String personName;
    private String number;
    private String cmpAge;
    private String position;
    private String headSculpture;

    public PersonInfoDto() {
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCmpAge() {
        return cmpAge;
    }

    public void setCmpAge(String cmpAge) {
        this.cmpAge = cmpAge;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getHeadSculpture() {
        return headSculpture;
    }

    public void setHeadSculpture(String headSculpture) {
        this.headSculpture = headSculpture;
    }
}
