/* Small working replacement of the neighbour attendance module's attendance-file query service: filters rows of store entity wtp_attfilebase, for running this module outside the host. */
package kd.wtc.wtbs.business.web.file;

import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermGrants;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Attendance-file versions are rows of wtp_attfilebase: id (version id), boid, number, name,
 * attperson (person id or row with id/name/number), employee (employee id), startdate/enddate
 * (file validity), bsed/bsled (version validity, optional), iscurrentversion (optional),
 * atttag.attendstatus, org, company, adminorg, affiliateadminorg, job, position, dependency,
 * empgroup, workplace, cmpemp.managingscope. An unset attendstatus counts as normal ("1") and an
 * unset iscurrentversion as current. Rows come back whole (every field, whatever the
 * select list), latest version (bsed) first, with "person_id" set to the attperson id.
 */
public class AttFileQueryServiceImpl {

    private static final String ENTITY = "wtp_attfilebase";
    private static final String PERSON_ENTITY = "hrpi_person";
    /** Permission checked when authCheck is on: view of wtp_attfilebase in app wtam, on the file's org. */
    private static final String AUTH_APP = "wtam";
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The file versions meeting every condition of the param; a fresh mutable list, never null. */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<DynamicObject> rows = MemoryStore.query(ENTITY, null, null);
        List<DynamicObject> result = new ArrayList<>();
        HasPermOrgResult perm = null;
        if (param != null && param.isAuthCheck()) {
            perm = PermGrants.permOrgs(RequestContext.get().getCurrUserId(), AUTH_APP, ENTITY, VIEW_PERM_ITEM);
        }
        for (DynamicObject row : rows) {
            if (row.get("person_id") == null && row.get("attperson") != null) {
                row.set("person_id", row.getLong("attperson.id"));
            }
            if (param == null || matches(row, param, perm)) {
                result.add(row);
            }
        }
        result.sort(Comparator.comparing((DynamicObject d) -> d.getDate("bsed"),
                Comparator.nullsLast(Comparator.<Date>reverseOrder())));
        return result;
    }

    /** The first matching file version, or null. */
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        List<DynamicObject> files = queryAttFiles(param);
        return files.isEmpty() ? null : files.get(0);
    }

    /** Person id to relative picture path (hrpi_person.headsculpture) for persons that have one. */
    public Map<Long, String> queryPersonImgMap(List<Long> attPersonIds) {
        Map<Long, String> result = new HashMap<>();
        if (attPersonIds == null || attPersonIds.isEmpty()) {
            return result;
        }
        List<DynamicObject> persons = MemoryStore.query(PERSON_ENTITY,
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(attPersonIds))}, null);
        for (DynamicObject person : persons) {
            String img = person.getString("headsculpture");
            if (img != null && !img.isEmpty()) {
                result.put(person.getLong("id"), img);
            }
        }
        return result;
    }

    private static boolean matches(DynamicObject row, AttFileQueryParam p, HasPermOrgResult perm) {
        if (perm != null && !perm.hasAllOrgPerm() && !perm.getHasPermOrgs().contains(row.getLong("org.id"))) {
            return false;
        }
        long attPerson = row.getLong("attperson.id");
        if (p.getAttPersonId() != null && p.getAttPersonId() != attPerson) {
            return false;
        }
        if (p.getPersonSetIds() != null && !p.getPersonSetIds().contains(attPerson)) {
            return false;
        }
        if (p.getEmpPersonSetIds() != null && !p.getEmpPersonSetIds().contains(row.getLong("employee.id"))) {
            return false;
        }
        long affiliate = row.getLong("affiliateadminorg.id");
        if (p.getAffiliateAdminOrgId() != null && p.getAffiliateAdminOrgId() != affiliate) {
            return false;
        }
        if (p.getAffiliateAdminOrgSetIds() != null && !p.getAffiliateAdminOrgSetIds().contains(affiliate)) {
            return false;
        }
        String attendStatus = row.getString("atttag.attendstatus");
        if (p.getAttStatus() != null && attendStatus != null && !attendStatus.isEmpty()
                && !p.getAttStatus().getCode().equals(attendStatus)) {
            return false;
        }
        if (Boolean.TRUE.equals(p.getBeCurrent()) && !isCurrent(row)) {
            return false;
        }
        if (!overlaps(row, p.getQueryDate(), p.getQueryDate()) || !overlaps(row, p.getStartDate(), p.getEndDate())) {
            return false;
        }
        return p.getqFilter() == null || p.getqFilter().test(row);
    }

    /** True when both the file's and the version's validity meet the days [start, end]; unset bounds are open. */
    private static boolean overlaps(DynamicObject row, Date start, Date end) {
        return WTCDateUtils.daysOverlap(row.getDate("startdate"), row.getDate("enddate"), start, end)
                && WTCDateUtils.daysOverlap(row.getDate("bsed"), row.getDate("bsled"), start, end);
    }

    /** One file row per boid, in the given order: its current version (unset counts as current), else the first. */
    public static Map<Long, DynamicObject> onePerBoid(List<DynamicObject> files) {
        Map<Long, DynamicObject> byBoid = new LinkedHashMap<>();
        for (DynamicObject file : files) {
            DynamicObject chosen = byBoid.get(file.getLong("boid"));
            if (chosen == null || (!isCurrent(chosen) && isCurrent(file))) {
                byBoid.put(file.getLong("boid"), file);
            }
        }
        return byBoid;
    }

    private static boolean isCurrent(DynamicObject row) {
        return row.get("iscurrentversion") == null || row.getBoolean("iscurrentversion");
    }
}
