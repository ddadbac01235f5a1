/* Small working replacement of the neighbour attendance module's attendance-file business helper, for running this module outside the host. */
package kd.wtc.wtbs.business.web.file;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;

public final class AttFileBusiness {

    private AttFileBusiness() {
    }

    /** The SDK version object of a wtp_attfilebase row: id, boid and attperson id. */
    public static AttFileVersion genAttFileVersion(DynamicObject attFile) {
        return new AttFileVersion(attFile.getLong("id"), attFile.getLong("boid"), attFile.getLong("attperson.id"));
    }
}
