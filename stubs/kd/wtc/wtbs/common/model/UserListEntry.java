/* Small working replacement of the neighbour attendance module's user-list entry, for running this module outside the host. */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;

public class UserListEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String boid;
    private String personName;
    private String personId;

    public UserListEntry() {
    }

    public UserListEntry(String boid, String personName, String personId) {
        this.boid = boid;
        this.personName = personName;
        this.personId = personId;
    }

    public String getBoid() {
        return boid;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonId() {
        return personId;
    }
}
