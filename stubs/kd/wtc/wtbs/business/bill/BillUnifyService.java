/* Small working replacement of the neighbour attendance module's bill helper: current person and attendance-file versions from store rows (hrpi_person, wtp_attfilebase), for running this module outside the host. */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public final class BillUnifyService {

    private BillUnifyService() {
    }

    /** The attendance person id of the logged-in user; null when none. */
    public static Long getUserId() {
        return MobileCommonServiceHelper.getInstance().getUserId();
    }

    /**
     * One version id per attendance file of the person (the current version, else the latest by
     * bsed), ordered by file start date so that the newest file comes last. Empty when the person
     * has no file. appId, formId and f7Key are accepted and not used.
     */
    public static List<Long> getCurrUserAttFileTop1Ver(Long userId, String appId, String formId, String f7Key) {
        List<Long> result = new ArrayList<>();
        if (userId == null) {
            return result;
        }
        AttFileQueryParam param = new AttFileQueryParam(false);
        param.setAttPersonId(userId);
        Map<Long, DynamicObject> byBoid = AttFileQueryServiceImpl.onePerBoid(AttFileQueryServiceImpl.getInstance().queryAttFiles(param));
        List<DynamicObject> files = new ArrayList<>(byBoid.values());
        files.sort(Comparator.comparing((DynamicObject d) -> d.getDate("startdate"),
                Comparator.nullsFirst(Comparator.<Date>naturalOrder())));
        for (DynamicObject file : files) {
            result.add(file.getLong("id"));
        }
        return result;
    }
}
