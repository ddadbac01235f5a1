/* Small working replacement of the neighbour attendance module's mobile common helper: current person, employee and day exceptions from store rows, for running this module outside the host. */
package kd.wtc.wtbs.business.mobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Reads hrpi_person (id, user = the login user id), hrpi_employee (id, person) and the exception
 * rows of wtte_exrecord (attfile = file boid, owndate, exattribute = exception attribute id,
 * punchcardpoint, exprocess, filtertype).
 */
public class MobileCommonServiceHelper {

    private static final String PERSON_ENTITY = "hrpi_person";
    private static final String EMPLOYEE_ENTITY = "hrpi_employee";
    private static final String EX_RECORD_ENTITY = "wtte_exrecord";

    private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();

    public static MobileCommonServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The person id of the logged-in user (hrpi_person.user = current user id); null when none. */
    public Long getUserId() {
        long userId = RequestContext.get().getCurrUserId();
        List<DynamicObject> persons = MemoryStore.query(PERSON_ENTITY,
                new QFilter[]{new QFilter("user", "=", userId)}, "id asc");
        return persons.isEmpty() ? null : persons.get(0).getLong("id");
    }

    /** The employee id of the person (hrpi_employee.person = personId, lowest id); null when none. */
    public Long getEmployeeIdByPersonId(Long personId) {
        if (personId == null || personId == 0L) {
            return null;
        }
        List<DynamicObject> employees = MemoryStore.query(EMPLOYEE_ENTITY,
                new QFilter[]{new QFilter("person", "=", personId)}, "id asc");
        return employees.isEmpty() ? null : employees.get(0).getLong("id");
    }

    /**
     * The exceptions of a file on a day ("yyyy-MM-dd") whose exception attribute is in
     * exAttributeIds (null: any attribute; empty: none), in id order. Each map has id,
     * punchcardPoint, exProcess, exType (the exception attribute id as text) and filtertype. A
     * fresh list, never null.
     */
    public List<Map<String, String>> getExInfoByAttFileBidDay(Long attFileBoId, String dateYmd, Set<Long> exAttributeIds) {
        List<Map<String, String>> result = new ArrayList<>();
        Date day = WTCDateUtils.str2Date(dateYmd, "yyyy-MM-dd");
        if (attFileBoId == null || day == null || (exAttributeIds != null && exAttributeIds.isEmpty())) {
            return result;
        }
        List<DynamicObject> rows = MemoryStore.query(EX_RECORD_ENTITY,
                new QFilter[]{new QFilter("attfile", "=", attFileBoId)}, "id asc");
        for (DynamicObject row : rows) {
            Date ownDate = WTCDateUtils.getZeroDate(row.getDate("owndate"));
            if (ownDate == null || !ownDate.equals(day)) {
                continue;
            }
            long attribute = row.getLong("exattribute.id");
            if (exAttributeIds != null && !exAttributeIds.contains(attribute)) {
                continue;
            }
            Map<String, String> ex = new HashMap<>();
            ex.put("id", row.getString("id"));
            ex.put("punchcardPoint", row.getString("punchcardpoint"));
            ex.put("exProcess", row.getString("exprocess"));
            ex.put("exType", String.valueOf(attribute));
            ex.put("filtertype", row.getString("filtertype"));
            result.add(ex);
        }
        return result;
    }
}
