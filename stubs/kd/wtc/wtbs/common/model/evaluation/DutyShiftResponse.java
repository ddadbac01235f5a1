/* Small working replacement of the neighbour attendance module's duty-shift answer: the shift of each file on each day, for running this module outside the host. */
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class DutyShiftResponse {

    private final Map<Long, Map<Date, Shift>> shifts = new HashMap<>();

    /** Records the shift of a file on a day (the day is truncated to 00:00). */
    public void putShift(long attFileBoId, Date day, Shift shift) {
        shifts.computeIfAbsent(attFileBoId, k -> new HashMap<>()).put(WTCDateUtils.getZeroDate(day), shift);
    }

    /** The shift of the file on that day; empty when there is none. */
    public Optional<Shift> getCurrShiftHis(long attFileBoId, Date day) {
        Map<Date, Shift> byDay = shifts.get(attFileBoId);
        if (byDay == null || day == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(byDay.get(WTCDateUtils.getZeroDate(day)));
    }
}
