/* Small working replacement of the neighbour attendance module's attendance-file info service: summaries built from rows of store entity wtp_attfilebase, for running this module outside the host. */
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.Assign;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.model.attfileauth.AttPerson;

public final class WTCAttFileService {

    private WTCAttFileService() {
    }

    /**
     * One summary per boid found, in the order of the given boids, from the latest version
     * (current version preferred): person (attperson id/number/name) and, when the file has an
     * adminorg, the assignment (adminorg, position, job; position/job null when unset).
     */
    public static List<AttFileInfo> queryAttFileInfoByIds(List<Long> attFileBoids) {
        List<AttFileInfo> result = new ArrayList<>();
        if (attFileBoids == null || attFileBoids.isEmpty()) {
            return result;
        }
        Map<Long, DynamicObject> byBoid = AttFileQueryServiceImpl.onePerBoid(
                AttFileQueryServiceImpl.getInstance().queryAttFiles(new AttFileQueryParam(false)));
        for (Long boid : attFileBoids) {
            DynamicObject file = boid == null ? null : byBoid.get(boid);
            if (file != null) {
                result.add(toInfo(file));
            }
        }
        return result;
    }

    private static AttFileInfo toInfo(DynamicObject file) {
        AttFileInfo info = new AttFileInfo();
        info.setId(file.getLong("id"));
        info.setBoid(file.getLong("boid"));
        AttPerson person = new AttPerson();
        person.setBoid(file.getLong("attperson.id"));
        person.setNumber(file.getString("attperson.number"));
        person.setName(file.getString("attperson.name"));
        info.setAttPerson(person);
        if (file.getLong("adminorg.id") != 0L) {
            Assign assign = new Assign();
            assign.setAdminOrg(base(file, "adminorg"));
            assign.setPosition(file.getLong("position.id") == 0L ? null : base(file, "position"));
            assign.setJob(file.getLong("job.id") == 0L ? null : base(file, "job"));
            info.setAssign(assign);
        }
        return info;
    }

    private static AttFileAuthBase base(DynamicObject file, String field) {
        return new AttFileAuthBase(file.getLong(field + ".id"), file.getString(field + ".number"),
                file.getString(field + ".name"));
    }
}
