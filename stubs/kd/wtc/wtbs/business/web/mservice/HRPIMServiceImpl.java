/* Small working replacement of the neighbour attendance module's person-information service: reads store rows hrpi_person, hrpi_chargeperson and hrpi_perserlen, for running this module outside the host. */
package kd.wtc.wtbs.business.web.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * hrpi_person: id, name, number, headsculpture (relative picture path).
 * hrpi_chargeperson: person, adminorg, isagencycharge (boolean), effdt, leffdt (dates; unset = open).
 * hrpi_perserlen: person, servicelength (decimal years), startdate, enddate (dates; unset = open).
 */
public class HRPIMServiceImpl {

    private static final String PERSON_ENTITY = "hrpi_person";
    private static final String CHARGE_ENTITY = "hrpi_chargeperson";
    private static final String SERVICE_LENGTH_ENTITY = "hrpi_perserlen";

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Service-length rows of the persons valid at some time in [start, end]: {person_id (Long), servicelength (BigDecimal or null)}. */
    public List<Map<String, Object>> listIntersectDataSocialworkageAndServicelengthInfo(Date start, Date end, List<Long> personIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (personIds == null || personIds.isEmpty()) {
            return result;
        }
        for (DynamicObject row : MemoryStore.query(SERVICE_LENGTH_ENTITY,
                new QFilter[]{new QFilter("person", "in", new ArrayList<>(personIds))}, "id asc")) {
            if (!WTCDateUtils.daysOverlap(row.getDate("startdate"), row.getDate("enddate"), start, end)) {
                continue;
            }
            Map<String, Object> map = new HashMap<>(4);
            map.put("person_id", row.getLong("person.id"));
            Object length = row.get("servicelength");
            map.put("servicelength", length == null ? null : row.getBigDecimal("servicelength"));
            result.add(map);
        }
        return result;
    }

    /** The hrpi_person row as {id, name, number, headsculpture}; null when there is no such person. */
    public Map<String, Object> getPersonBaseInfo(Long personBoid) {
        if (personBoid == null) {
            return null;
        }
        DynamicObject person = MemoryStore.get(PERSON_ENTITY, personBoid);
        if (person == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(8);
        map.put("id", person.getLong("id"));
        map.put("name", person.getString("name"));
        map.put("number", person.getString("number"));
        map.put("headsculpture", person.getString("headsculpture"));
        return map;
    }

    /**
     * Person id to the departments the person is in charge of on that date (effdt <= date <= leffdt,
     * unset ends open): {adminorg (Long), isagencycharge (Boolean), effdt, leffdt (Date)}. Persons
     * without a record are absent; fresh mutable maps.
     */
    public Map<Long, List<Map<String, Object>>> queryChargeByPersonId(List<Long> personIds, Date date) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        if (personIds == null || personIds.isEmpty()) {
            return result;
        }
        for (DynamicObject row : MemoryStore.query(CHARGE_ENTITY,
                new QFilter[]{new QFilter("person", "in", new ArrayList<>(personIds))}, "id asc")) {
            Date effdt = row.getDate("effdt");
            Date leffdt = row.getDate("leffdt");
            if (!WTCDateUtils.daysOverlap(effdt, leffdt, date, date)) {
                continue;
            }
            Map<String, Object> map = new HashMap<>(8);
            map.put("adminorg", row.getLong("adminorg.id"));
            map.put("isagencycharge", row.getBoolean("isagencycharge"));
            map.put("effdt", effdt);
            map.put("leffdt", leffdt);
            result.computeIfAbsent(row.getLong("person.id"), k -> new ArrayList<>()).add(map);
        }
        return result;
    }
}
