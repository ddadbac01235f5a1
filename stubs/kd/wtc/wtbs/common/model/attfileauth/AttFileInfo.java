/* Small working replacement of the neighbour attendance module's attendance-file summary, for running this module outside the host. */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AttFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long boid;
    private AttPerson attPerson;
    private Assign assign;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public AttPerson getAttPerson() {
        return attPerson;
    }

    public void setAttPerson(AttPerson attPerson) {
        this.attPerson = attPerson;
    }

    public Assign getAssign() {
        return assign;
    }

    public void setAssign(Assign assign) {
        this.assign = assign;
    }
}
