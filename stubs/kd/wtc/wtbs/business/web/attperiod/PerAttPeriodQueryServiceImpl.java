/* Small working replacement of the neighbour attendance module's person attendance-period service: reads rows of store entity wtp_perattperiod, for running this module outside the host. */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * One wtp_perattperiod row is one attendance period of a person on a file: id (also the period
 * entry id), attfile (file boid), attperson (person id), attperiod (the period's id), name,
 * ascriptionyearmonth ("yyyyMM"; unset: the year-month of enddate), startdate, enddate.
 */
public class PerAttPeriodQueryServiceImpl {

    private static final String ENTITY = "wtp_perattperiod";

    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The period rows of the files/persons of the param that meet its extend filter, ordered by
     * startdate; each row reads "periodentry.id" (its own id unless it holds period entries).
     */
    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        List<DynamicObject> rows = queryRows(param);
        for (DynamicObject row : rows) {
            if (row.get("periodentry.id") == null) {
                DynamicObject entry = new DynamicObject(ENTITY + "_periodentry");
                entry.set("id", row.getLong("id"));
                row.set("periodentry", entry);
            }
        }
        return rows;
    }

    /** The periods of the files/persons of the param, ordered by begin date; a fresh mutable list. */
    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        List<PerAttPeriod> result = new ArrayList<>();
        for (DynamicObject row : queryRows(param)) {
            PerAttPeriod period = new PerAttPeriod();
            fill(period, row);
            result.add(period);
        }
        return result;
    }

    /**
     * The periods of the files that fileQuery finds for fileParam, ordered by begin date; when
     * given, only periods overlapping [startDate, endDate] and meeting extendFilter. A fresh
     * mutable list.
     */
    public List<PerAttPeriodReport> getPerAttPeriodReport(Function<AttFileQueryParam, List<DynamicObject>> fileQuery,
            AttFileQueryParam fileParam, Date startDate, Date endDate, QFilter extendFilter) {
        List<PerAttPeriodReport> result = new ArrayList<>();
        List<DynamicObject> files = fileQuery == null ? null : fileQuery.apply(fileParam);
        if (files == null || files.isEmpty()) {
            return result;
        }
        Set<Long> boids = new HashSet<>();
        for (DynamicObject file : files) {
            boids.add(file.getLong("boid"));
        }
        for (DynamicObject row : queryRows(boids, null, extendFilter)) {
            if (!WTCDateUtils.daysOverlap(row.getDate("startdate"), row.getDate("enddate"), startDate, endDate)) {
                continue;
            }
            PerAttPeriodReport report = new PerAttPeriodReport();
            fill(report, row);
            result.add(report);
        }
        return result;
    }

    private static List<DynamicObject> queryRows(PerAttPeriodQueryParam param) {
        return param == null ? queryRows(null, null, null)
                : queryRows(param.getAttFileBoIdSet(), param.getAttPersonIdSet(), param.getExtendQFilter());
    }

    private static List<DynamicObject> queryRows(Set<Long> fileBoIds, Set<Long> personIds, QFilter extendFilter) {
        List<QFilter> filters = new ArrayList<>();
        if (fileBoIds != null) {
            filters.add(new QFilter("attfile", "in", new ArrayList<>(fileBoIds)));
        }
        if (personIds != null) {
            filters.add(new QFilter("attperson", "in", new ArrayList<>(personIds)));
        }
        filters.add(extendFilter);
        List<DynamicObject> rows = MemoryStore.query(ENTITY, filters.toArray(new QFilter[0]), null);
        rows.sort(Comparator.comparing((DynamicObject d) -> d.getDate("startdate"),
                Comparator.nullsLast(Comparator.<Date>naturalOrder())));
        return rows;
    }

    private static void fill(PerAttPeriod period, DynamicObject row) {
        period.setId(row.getLong("id"));
        period.setPrimaryId(row.getLong("id"));
        period.setFileBoId(row.getLong("attfile.id"));
        period.setAttPersonId(row.getLong("attperson.id"));
        period.setAttPeriodId(row.getLong("attperiod.id"));
        period.setPerAttPeriodName(row.getString("name"));
        period.setPerAttBeginDate(row.getDate("startdate"));
        period.setPerAttEndDate(row.getDate("enddate"));
        String yearMonth = row.getString("ascriptionyearmonth");
        if (yearMonth == null || yearMonth.trim().isEmpty()) {
            yearMonth = WTCDateUtils.date2Str(row.getDate("enddate"), "yyyyMM");
        }
        period.setAscriptionYearMonth(yearMonth);
    }
}
