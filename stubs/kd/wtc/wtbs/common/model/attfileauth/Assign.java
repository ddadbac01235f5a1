/* Small working replacement of the neighbour attendance module's assignment of a file (admin org, position, job), for running this module outside the host. */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class Assign implements Serializable {

    private static final long serialVersionUID = 1L;

    private AttFileAuthBase adminOrg;
    private AttFileAuthBase position;
    private AttFileAuthBase job;

    public AttFileAuthBase getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(AttFileAuthBase adminOrg) {
        this.adminOrg = adminOrg;
    }

    public AttFileAuthBase getPosition() {
        return position;
    }

    public void setPosition(AttFileAuthBase position) {
        this.position = position;
    }

    public AttFileAuthBase getJob() {
        return job;
    }

    public void setJob(AttFileAuthBase job) {
        this.job = job;
    }
}
