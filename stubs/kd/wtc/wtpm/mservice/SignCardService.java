/* Small working replacement of the remote sign-card service (wtpm/ISignCardService): day punch details from the store's schedule, shift and punch rows. */
package kd.wtc.wtpm.mservice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.sdk.wtc.wtp.business.attfile.AttMode;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.common.util.RowValues;

public class SignCardService {

    /** Punches: attfile (file boid), signtime (Date), signaddress, presetbiz1, presetbiz2 (texts). */
    private static final String PUNCH = "wtpm_signcard";
    /** Schedule rows (see ScheduleService): attfile, scheduledate, isoff, shift, attmode ("1" multi-punch when empty). */
    private static final String SCHEDULE = "wts_schedule";
    /** Shifts: name, entryentity rows with starttime and endtime ("HH:mm" or "HH:mm:ss"; an end not after its start is on the next day). */
    private static final String SHIFT = "wts_shift";

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long HOUR = 3600000L;

    /**
     * File boid → (midnight day → day info) for each day in the file's {startdate, enddate} that has
     * a schedule row or punches. Punches of a day are those from its 00:00 up to the later of the
     * next 00:00 and the shift's last end plus 4 hours. For multi-punch days, "sign" holds one entry
     * per shift period: sign-on is the earliest punch before the period's middle, sign-off the latest
     * punch from its middle on; periods split their punches at the middle of the gap between them.
     */
    public Map<Long, Map<Date, Map<String, Object>>> getSignCardDetailByAttFileBoIds(Map<Long, Map<String, Date>> request) {
        Map<Long, Map<Date, Map<String, Object>>> result = new HashMap<>();
        if (request == null) {
            return result;
        }
        for (Map.Entry<Long, Map<String, Date>> entry : request.entrySet()) {
            Map<String, Date> range = entry.getValue();
            if (entry.getKey() == null || range == null || range.get("startdate") == null || range.get("enddate") == null) {
                continue;
            }
            QFilter file = new QFilter("attfile", "=", entry.getKey());
            List<DynamicObject> schedules = MemoryStore.query(SCHEDULE, new QFilter[]{file}, null);
            List<DynamicObject> punches = new ArrayList<>(MemoryStore.query(PUNCH, new QFilter[]{file}, null));
            punches.removeIf(punch -> RowValues.date(punch, "signtime") == null);
            punches.sort(Comparator.comparing((DynamicObject punch) -> RowValues.date(punch, "signtime")));
            Map<Date, Map<String, Object>> days = new LinkedHashMap<>();
            Date last = RowValues.day(range.get("enddate"));
            for (Date day = RowValues.day(range.get("startdate")); !day.after(last);
                    day = RowValues.day(WTCDateUtils.getCustomDate(day, 1))) {
                Map<String, Object> info = dayInfo(day, findSchedule(schedules, day), punches);
                if (info != null) {
                    days.put(day, info);
                }
            }
            if (!days.isEmpty()) {
                result.put(entry.getKey(), days);
            }
        }
        return result;
    }

    private static DynamicObject findSchedule(List<DynamicObject> schedules, Date day) {
        for (DynamicObject schedule : schedules) {
            if (RowValues.inDays(RowValues.date(schedule, "scheduledate"), day, day)) {
                return schedule;
            }
        }
        return null;
    }

    private static Map<String, Object> dayInfo(Date day, DynamicObject schedule, List<DynamicObject> allPunches) {
        DynamicObject shift = null;
        long shiftId = RowValues.idOf(schedule, "shift");
        if (shiftId != 0L) {
            List<DynamicObject> shifts = MemoryStore.query(SHIFT, new QFilter[]{new QFilter("id", "=", shiftId)}, null);
            shift = shifts.isEmpty() ? null : shifts.get(0);
        }
        List<DynamicObject> periodRows = new ArrayList<>();
        List<Date[]> periods = periods(day, shift, periodRows);
        Date nextDay = RowValues.day(WTCDateUtils.getCustomDate(day, 1));
        Date windowEnd = nextDay;
        if (!periods.isEmpty()) {
            Date lastEnd = new Date(periods.get(periods.size() - 1)[1].getTime() + 4 * HOUR);
            windowEnd = lastEnd.after(nextDay) ? lastEnd : nextDay;
        }
        List<DynamicObject> punches = new ArrayList<>();
        for (DynamicObject punch : allPunches) {
            Date time = RowValues.date(punch, "signtime");
            if (!time.before(day) && time.before(windowEnd)) {
                punches.add(punch);
            }
        }
        if (schedule == null && punches.isEmpty()) {
            return null;
        }
        boolean off = schedule == null || periods.isEmpty()
                || (schedule.containsProperty("isoff") && schedule.getBoolean("isoff"));
        String type = RowValues.text(schedule, "attmode");
        if (schedule == null || type.isEmpty()) {
            type = AttMode.MULTI_PUNCH.getCode();
        }
        Map<String, Object> info = new HashMap<>();
        info.put("type", type);
        info.put("offshift", String.valueOf(off));
        info.put("shiftname", shift == null ? "" : RowValues.text(shift, "name"));
        List<Map<String, Object>> shiftList = new ArrayList<>();
        for (int i = 0; i < periods.size(); i++) {
            Date[] period = periods.get(i);
            DynamicObject row = periodRows.get(i);
            Map<String, Object> item = new HashMap<>();
            item.put("start", RowValues.format(period[0], TIME));
            item.put("end", RowValues.format(period[1], TIME));
            // a shift period's start and end are work-time points unless its row says otherwise
            item.put("isWorkTimeStart", String.valueOf(!row.containsProperty("isworktimestart") || row.getBoolean("isworktimestart")));
            item.put("isWorkTimeEnd", String.valueOf(!row.containsProperty("isworktimeend") || row.getBoolean("isworktimeend")));
            shiftList.add(item);
        }
        info.put("shift", shiftList);
        if (AttMode.MULTI_PUNCH.getCode().equals(type)) {
            info.put("sign", signList(day, windowEnd, periods, punches, off));
        } else {
            DynamicObject first = punches.isEmpty() ? null : punches.get(0);
            info.put("sign", first == null ? "" : RowValues.format(RowValues.date(first, "signtime"), TIME));
            info.put("signaddress", first == null ? "" : RowValues.text(first, "signaddress"));
            info.put("presetbiz1", first == null ? "" : RowValues.text(first, "presetbiz1"));
            info.put("presetbiz2", first == null ? "" : RowValues.text(first, "presetbiz2"));
        }
        return info;
    }

    /**
     * The shift's periods on that day (see EvaluationServiceHelper.periodSeconds), each end after its
     * start and each start after the previous end; the entry row of each period is added to rows.
     */
    private static List<Date[]> periods(Date day, DynamicObject shift, List<DynamicObject> rows) {
        List<Date[]> periods = new ArrayList<>();
        if (shift != null) {
            for (int[] p : EvaluationServiceHelper.periodSeconds(shift, rows)) {
                periods.add(new Date[]{new Date(day.getTime() + p[0] * 1000L), new Date(day.getTime() + p[1] * 1000L)});
            }
        }
        return periods;
    }

    private static List<Map<String, Object>> signList(Date day, Date windowEnd, List<Date[]> periods,
            List<DynamicObject> punches, boolean off) {
        List<Map<String, Object>> signs = new ArrayList<>();
        if (periods.isEmpty()) {
            if (!punches.isEmpty()) {
                DynamicObject first = punches.get(0);
                DynamicObject last = punches.size() > 1 ? punches.get(punches.size() - 1) : null;
                signs.add(signEntry(first, last, "", false));
            }
            return signs;
        }
        for (int i = 0; i < periods.size(); i++) {
            Date[] period = periods.get(i);
            Date lower = i == 0 ? day : middle(periods.get(i - 1)[1], period[0]);
            Date upper = i == periods.size() - 1 ? windowEnd : middle(period[1], periods.get(i + 1)[0]);
            Date split = middle(period[0], period[1]);
            DynamicObject signOn = null;
            DynamicObject signOff = null;
            for (DynamicObject punch : punches) {
                Date time = RowValues.date(punch, "signtime");
                if (time.before(lower) || !time.before(upper)) {
                    continue;
                }
                if (time.before(split)) {
                    if (signOn == null) {
                        signOn = punch;
                    }
                } else {
                    signOff = punch;
                }
            }
            // The required point: the period start, except for the last of several periods (its end).
            Date mustPoint = i > 0 && i == periods.size() - 1 ? period[1] : period[0];
            signs.add(signEntry(signOn, signOff, RowValues.format(mustPoint, TIME), !off));
        }
        return signs;
    }

    private static Map<String, Object> signEntry(DynamicObject signOn, DynamicObject signOff, String mustPoint, boolean need) {
        Map<String, Object> sign = new HashMap<>();
        sign.put("hassignedon", String.valueOf(signOn != null));
        sign.put("signon", signOn == null ? "" : RowValues.format(RowValues.date(signOn, "signtime"), TIME));
        sign.put("signonaddress", signOn == null ? "" : RowValues.text(signOn, "signaddress"));
        sign.put("hassignedoff", String.valueOf(signOff != null));
        sign.put("signoff", signOff == null ? "" : RowValues.format(RowValues.date(signOff, "signtime"), TIME));
        sign.put("signoffaddress", signOff == null ? "" : RowValues.text(signOff, "signaddress"));
        DynamicObject biz = signOn != null ? signOn : signOff;
        sign.put("presetbiz1", biz == null ? "" : RowValues.text(biz, "presetbiz1"));
        sign.put("presetbiz2", biz == null ? "" : RowValues.text(biz, "presetbiz2"));
        sign.put("mustsignpoint", mustPoint);
        sign.put("needsignon", String.valueOf(need));
        sign.put("needsignoff", String.valueOf(need));
        return sign;
    }

    private static Date middle(Date a, Date b) {
        return new Date(a.getTime() + (b.getTime() - a.getTime()) / 2);
    }
}
