/* Small working replacement of the neighbour attendance SDK's attendance-file version: one file version (id, boid, person). */
package kd.sdk.wtc.wtp.business.attfile;

import java.io.Serializable;

public class AttFileVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long boId;
    private Long attPerson;

    public AttFileVersion() {
    }

    public AttFileVersion(Long id, Long boId, Long attPerson) {
        this.id = id;
        this.boId = boId;
        this.attPerson = attPerson;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBoId() {
        return boId;
    }

    public Long getAttPerson() {
        return attPerson;
    }
}
