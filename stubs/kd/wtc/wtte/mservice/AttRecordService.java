/* Small working replacement of the remote attendance-record service (wtte/IAttRecordService): answers from the store's daily and period record rows. */
package kd.wtc.wtte.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtp.common.util.RowValues;

public class AttRecordService {

    /** Daily record rows: attfile (file boid), recorddate (Date), attitem (item id), value (number). */
    private static final String DAY_RECORD = "wtte_dayrecord";
    /** Period record rows: attfile (file boid), attperson (person id), perattperiod (period id text, e.g. "P1"),
     *  periodentry (person-period entry id), attitem (item id), value (number). */
    private static final String PERIOD_RECORD = "wtte_periodrecord";

    /** File boid → (item id → sum of the values recorded on queryDate's day). Files without rows are absent. */
    public Map<Long, Map<Long, Double>> getDailyAttItemDataByDate(List<Long> attItemIds, Date queryDate, List<Long> attFileBoIds) {
        Map<Long, Map<Long, Double>> result = new HashMap<>();
        if (queryDate == null || isEmpty(attItemIds) || isEmpty(attFileBoIds)) {
            return result;
        }
        for (DynamicObject row : MemoryStore.query(DAY_RECORD, new QFilter[]{
                new QFilter("attfile", "in", new ArrayList<>(attFileBoIds)),
                new QFilter("attitem", "in", new ArrayList<>(attItemIds))}, null)) {
            if (RowValues.inDays(RowValues.date(row, "recorddate"), queryDate, queryDate)) {
                addValue(result, RowValues.idOf(row, "attfile"), row);
            }
        }
        return result;
    }

    /**
     * File boid → (item id → sum of the period values) for the given person-period entries. The file
     * version ids are turned into boids through wtp_attfilebase; the query dates are not needed,
     * since the entries fix the periods.
     */
    public Map<Long, Map<Long, Double>> getAttItemValueByPeriodSet(List<Long> periodEntryIds, List<Long> attItemIds,
            List<Long> attFileVersionIds, Date queryStartDate, Date queryEndDate) {
        Map<Long, Map<Long, Double>> result = new HashMap<>();
        if (isEmpty(periodEntryIds) || isEmpty(attItemIds) || isEmpty(attFileVersionIds)) {
            return result;
        }
        List<Long> boIds = AttFileF7Utils.batchQueryAttFileBoidByVid(attFileVersionIds);
        if (boIds.isEmpty()) {
            return result;
        }
        for (DynamicObject row : MemoryStore.query(PERIOD_RECORD, new QFilter[]{
                new QFilter("periodentry", "in", new ArrayList<>(periodEntryIds)),
                new QFilter("attitem", "in", new ArrayList<>(attItemIds)),
                new QFilter("attfile", "in", boIds)}, null)) {
            addValue(result, RowValues.idOf(row, "attfile"), row);
        }
        return result;
    }

    /**
     * Day "yyyy-MM-dd" → rows {attitemid, value} of the daily records of each file within its
     * (start, end) range, in date order.
     */
    public Map<String, List<Map<String, String>>> listDetailAttItemsByMutilBo(Map<Long, Tuple<Date, Date>> attFileRanges,
            Set<Long> attItemIds) {
        Map<String, List<Map<String, String>>> result = new LinkedHashMap<>();
        if (attFileRanges == null || attFileRanges.isEmpty() || isEmpty(attItemIds)) {
            return result;
        }
        List<DynamicObject> rows = new ArrayList<>(MemoryStore.query(DAY_RECORD, new QFilter[]{
                new QFilter("attfile", "in", new ArrayList<>(attFileRanges.keySet())),
                new QFilter("attitem", "in", new ArrayList<>(attItemIds))}, null));
        rows.sort(Comparator.comparing((DynamicObject row) -> RowValues.date(row, "recorddate"),
                Comparator.nullsLast(Comparator.<Date>naturalOrder())).thenComparingLong(row -> RowValues.idOf(row, "id")));
        for (DynamicObject row : rows) {
            Tuple<Date, Date> range = attFileRanges.get(RowValues.idOf(row, "attfile"));
            Date day = RowValues.date(row, "recorddate");
            if (range == null || !RowValues.inDays(day, range.getKey(), range.getValue())) {
                continue;
            }
            result.computeIfAbsent(RowValues.format(day, "yyyy-MM-dd"), k -> new ArrayList<>()).add(itemRow(row));
        }
        return result;
    }

    /** Rows {attitemid, value}, one per period record of the person in the period. */
    public List<Map<String, String>> listSummaryAttItems(Long personId, String personAttPeriodId, Set<Long> attItemIds) {
        return summaryRows(new QFilter("attperson", "=", personId), personAttPeriodId, attItemIds);
    }

    /** Rows {attitemid, value}, one per period record of the file in the period. */
    public List<Map<String, String>> listSummaryAttItemsByAttFileBo(Long attFileBoId, String personAttPeriodId, Set<Long> attItemIds) {
        return summaryRows(new QFilter("attfile", "=", attFileBoId), personAttPeriodId, attItemIds);
    }

    private List<Map<String, String>> summaryRows(QFilter owner, String periodId, Set<Long> attItemIds) {
        List<Map<String, String>> result = new ArrayList<>();
        if (periodId == null || isEmpty(attItemIds)) {
            return result;
        }
        List<DynamicObject> rows = new ArrayList<>(MemoryStore.query(PERIOD_RECORD, new QFilter[]{owner,
                new QFilter("attitem", "in", new ArrayList<>(attItemIds))}, null));
        rows.sort(Comparator.comparingLong(row -> RowValues.idOf(row, "id")));
        for (DynamicObject row : rows) {
            if (periodId.equals(RowValues.text(row, "perattperiod"))) {
                result.add(itemRow(row));
            }
        }
        return result;
    }

    private static Map<String, String> itemRow(DynamicObject row) {
        Map<String, String> item = new HashMap<>();
        item.put("attitemid", String.valueOf(RowValues.idOf(row, "attitem")));
        item.put("value", RowValues.plain(RowValues.decimal(row, "value")));
        return item;
    }

    private static void addValue(Map<Long, Map<Long, Double>> result, long boId, DynamicObject row) {
        BigDecimal value = RowValues.decimal(row, "value");
        result.computeIfAbsent(boId, k -> new HashMap<>())
                .merge(RowValues.idOf(row, "attitem"), value.doubleValue(),
                        (a, b) -> BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue());
    }

    private static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }
}
