/* Small working replacement of the neighbour attendance module's evaluation helper: duty shifts per file and day from store rows wts_schedule and wts_shift, for running this module outside the host. */
package kd.wtc.wtbs.business.web.evaluation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Schedule rows wts_schedule: attfile (file boid), scheduledate (Date), shift (wts_shift id).
 * Shift rows wts_shift: name, entryentity rows with starttime and endtime ("HH:mm" or
 * "HH:mm:ss"). A Shift's start is the first period's start and its end the last period's end,
 * in seconds from the day's midnight (an end not after the start lies on the next day: +86400).
 */
public final class EvaluationServiceHelper {

    private static final String SCHEDULE_ENTITY = "wts_schedule";
    private static final String SHIFT_ENTITY = "wts_shift";

    private EvaluationServiceHelper() {
    }

    /** The shift of each file on each scheduled day of [start, end] (whole days); never null. */
    public static DutyShiftResponse getDutyShiftsByAttFileBoId(List<Long> attFileBoIds, Date start, Date end) {
        DutyShiftResponse response = new DutyShiftResponse();
        if (attFileBoIds == null || attFileBoIds.isEmpty() || start == null || end == null) {
            return response;
        }
        Date first = WTCDateUtils.getZeroDate(start);
        Date last = WTCDateUtils.getZeroDate(end);
        List<DynamicObject> schedules = MemoryStore.query(SCHEDULE_ENTITY,
                new QFilter[]{new QFilter("attfile", "in", new ArrayList<>(attFileBoIds))}, null);
        for (DynamicObject schedule : schedules) {
            Date day = WTCDateUtils.getZeroDate(schedule.getDate("scheduledate"));
            long shiftId = schedule.getLong("shift.id");
            if (day == null || day.before(first) || day.after(last) || shiftId == 0L) {
                continue;
            }
            DynamicObject shiftRow = MemoryStore.get(SHIFT_ENTITY, shiftId);
            if (shiftRow != null) {
                response.putShift(schedule.getLong("attfile.id"), day, toShift(shiftRow));
            }
        }
        return response;
    }

    private static Shift toShift(DynamicObject row) {
        Shift shift = new Shift();
        shift.setId(row.getLong("id"));
        shift.setName(row.getString("name"));
        List<int[]> periods = periodSeconds(row, new ArrayList<>());
        shift.setLastShiftStartDate(periods.isEmpty() ? null : periods.get(0)[0]);
        shift.setLastShiftEndDate(periods.isEmpty() ? null : periods.get(periods.size() - 1)[1]);
        return shift;
    }

    /**
     * The periods of a wts_shift row, {start, end} in seconds from the day's midnight: a start
     * before the previous end and an end not after its start move on by whole days (86400). Rows
     * without a readable start and end are skipped; the entry row of each period is added to rows.
     */
    public static List<int[]> periodSeconds(DynamicObject shift, List<DynamicObject> rows) {
        List<int[]> periods = new ArrayList<>();
        Integer previousEnd = null;
        for (DynamicObject row : shift.getDynamicObjectCollection("entryentity")) {
            Integer s = seconds(row.getString("starttime"));
            Integer e = seconds(row.getString("endtime"));
            if (s == null || e == null) {
                continue;
            }
            while (previousEnd != null && s < previousEnd) {
                s += 86400;
            }
            while (e <= s) {
                e += 86400;
            }
            periods.add(new int[]{s, e});
            rows.add(row);
            previousEnd = e;
        }
        return periods;
    }

    private static Integer seconds(String time) {
        if (time == null) {
            return null;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return null;
        }
        try {
            return Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1].trim()) * 60
                    + (parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
