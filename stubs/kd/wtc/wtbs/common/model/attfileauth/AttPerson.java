/* Small working replacement of the neighbour attendance module's attendance person of a file, for running this module outside the host. */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AttPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long boid;
    private String number;
    private String name;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
