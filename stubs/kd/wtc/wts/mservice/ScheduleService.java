/* Small working replacement of the remote schedule service (wts/IScheduleService): a month of day states from the store's schedule rows. */
package kd.wtc.wts.mservice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtp.common.util.RowValues;

public class ScheduleService {

    /**
     * Schedule rows, one per file and day: attfile (file boid), attperson (person id), scheduledate
     * (Date), dateattributecode ("DS-0001" work day, "DS-0002" off day, "DS-0003" holiday),
     * holidayname (text, optional), isoff (boolean), shift (wts_shift id, optional), attmode (optional).
     */
    private static final String ENTITY = "wts_schedule";

    public Map<String, Map<String, Object>> queryScheduleInfoByAttFileBoId(Long attFileBoId, String yearMonth, Set<Long> abnormalConfig) {
        return dayStates(new QFilter[]{new QFilter("attfile", "=", attFileBoId)}, yearMonth, abnormalConfig);
    }

    public Map<String, Map<String, Object>> queryScheduleInfoByPersonId(Long personId, String yearMonth, Set<Long> abnormalConfig) {
        return dayStates(new QFilter[]{new QFilter("attperson", "=", personId)}, yearMonth, abnormalConfig);
    }

    public Map<String, Map<String, Object>> queryScheduleInfoByPersonIdAndFileBoId(Long personId, String yearMonth,
            Set<Long> abnormalConfig, List<Long> attFileBoIds) {
        QFilter files = attFileBoIds == null ? null : new QFilter("attfile", "in", new ArrayList<>(attFileBoIds));
        return dayStates(new QFilter[]{new QFilter("attperson", "=", personId), files}, yearMonth, abnormalConfig);
    }

    /**
     * Day "yyyy-MM-dd" of the month → {holidaynameset (only with a holiday name), dateattributecode,
     * isoff, isexception}. isexception is true when the day has exceptions of the configured
     * attributes (the same rows the day detail shows, read through MobileCommonServiceHelper).
     */
    private Map<String, Map<String, Object>> dayStates(QFilter[] filters, String yearMonth, Set<Long> abnormalConfig) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        List<DynamicObject> rows = new ArrayList<>(MemoryStore.query(ENTITY, filters, null));
        rows.sort(Comparator.comparing((DynamicObject row) -> RowValues.date(row, "scheduledate"),
                Comparator.nullsLast(Comparator.<Date>naturalOrder())));
        for (DynamicObject row : rows) {
            Date day = RowValues.date(row, "scheduledate");
            if (day == null || yearMonth == null || !yearMonth.equals(RowValues.format(day, "yyyy-MM"))) {
                continue;
            }
            String dayStr = RowValues.format(day, "yyyy-MM-dd");
            Map<String, Object> state = new LinkedHashMap<>();
            String holiday = RowValues.text(row, "holidayname");
            if (!holiday.isEmpty()) {
                Set<String> names = new HashSet<>();
                names.add(holiday);
                state.put("holidaynameset", names);
            }
            state.put("dateattributecode", RowValues.text(row, "dateattributecode"));
            state.put("isoff", Boolean.valueOf(row.containsProperty("isoff") && row.getBoolean("isoff")));
            List<Map<String, String>> exceptions = MobileCommonServiceHelper.getInstance()
                    .getExInfoByAttFileBidDay(RowValues.idOf(row, "attfile"), dayStr, abnormalConfig);
            boolean abnormal = exceptions != null && !exceptions.isEmpty();
            Map<String, Object> earlier = result.get(dayStr);
            if (earlier != null && Boolean.TRUE.equals(earlier.get("isexception"))) {
                abnormal = true;
            }
            state.put("isexception", Boolean.valueOf(abnormal));
            result.put(dayStr, state);
        }
        return result;
    }
}
