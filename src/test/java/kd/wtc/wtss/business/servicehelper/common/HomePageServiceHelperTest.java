/*
 * Tests the personal home-page helper: date maps of the attendance files for an employee or a
 * person, schedule lookups keyed by date string, calendar day states with bill badges, and the
 * punch and abnormal detail of one day with the data map built from it. seed saves one file, boid
 * 900, for person 300 and employee 400, covering May 2024. Tests add shifts, schedules, punches,
 * exception records, swap bills, state info, confirmation records and mobile rule configs. They
 * then compare the returned models and maps.
 */
package kd.wtc.wtss.business.servicehelper.common;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.wtc.wtss.business.homepage.ISignAddressReplacePlugin;
import kd.sdk.wtc.wtss.business.homepage.SignAddressChooseEvent;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.dto.mobilehome.AttRecordModel;
import kd.wtc.wtss.common.dto.mobilehome.CalendarGetDataModel;
import kd.wtc.wtss.common.dto.mobilehome.CardRecordModel;
import kd.wtc.wtss.common.dto.mobilehome.DateStateModel;

/** Personal calendar and punch/abnormal detail of a day (person 300, employee 400, file 900). */
public class HomePageServiceHelperTest {

    /**
     * The person id found on files and schedules. The older person-based helper methods take it.
     */
    private static final long PERSON = 300L;
    /**
     * The employee id that the employee-based helper methods take.
     */
    private static final long EMP = 400L;

    private final HomePageServiceHelper helper = HomePageServiceHelper.getInstance();

    @Before
    public void seed() {
        Rows.reset();
        file(900L, "2024-05-01", "2024-05-31");
    }

    private static Date d(String s) {
        try {
            // The pattern follows the length: "2024-05-06 08:55" (16 characters) parses with a
            // time, and "2024-05-06" (10 characters) as a date only.
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The file row id equals its boid, so schedules and records that point at attfile 900 match
     * both.
     */
    private static void file(long boid, String start, String end) {
        save("wtp_attfilebase", boid, "boid", boid, "attperson", PERSON, "employee", EMP,
                "startdate", d(start), "enddate", d(end));
    }

    /**
     * The extra arguments are key/value pairs read two at a time, so their count must be even.
     * They are set after the base fields and can override them.
     */
    private static void schedule(long id, String day, String code, Object... more) {
        DynamicObject row = row("wts_schedule", id, "attfile", 900L, "attperson", PERSON, "scheduledate", d(day),
                "dateattributecode", code);
        for (int i = 0; i < more.length; i += 2) {
            row.set((String) more[i], more[i + 1]);
        }
        MemoryStore.save(row);
    }

    /**
     * The bill covers the day through one entry row, and the status letter is stored as given.
     */
    private static void swapBill(long id, String status, String day) {
        DynamicObject bill = row("wts_swshiftbill", id, "attfile", 900L, "billstatus", status);
        entry(bill, "entryentity", "swdate", d(day));
        MemoryStore.save(bill);
    }

    /** Day shift 09:00-18:00 on 05-06 and 05-07, a punch at 08:55 at Gate A on 05-06. */
    private static void dayShiftAndPunch() {
        // Shift 60 has one period, 09:00-18:00, which the detail shows as "09:00-18:00". Both
        // workdays are scheduled on it.
        DynamicObject shift = row("wts_shift", 60L, "name", "Day");
        entry(shift, "entryentity", "starttime", "09:00", "endtime", "18:00");
        MemoryStore.save(shift);
        schedule(1L, "2024-05-06", "DS-0001", "shift", 60L);
        schedule(2L, "2024-05-07", "DS-0001", "shift", 60L);
        // The punch stores both a sign address and a preset column, so the address-replacing
        // plugin has something to switch to.
        save("wtpm_signcard", 70L, "attfile", 900L, "signtime", d("2024-05-06 08:55"), "signaddress", "Gate A",
                "presetbiz1", "Head office");
    }

    /**
     * Each value becomes one BigDecimal attendance item in unit "h". new BigDecimal keeps the
     * written scale, so "2.50" stays 2.50.
     */
    private static DailySource source(String classify, String no, int index, String... values) {
        DailySource s = new DailySource();
        s.setBusClassify(classify);
        s.setBusClassifyNo(no);
        s.setIndex(index);
        for (String v : values) {
            DailySource.AttItem item = new DailySource.AttItem();
            item.setAttItemValue(new BigDecimal(v));
            item.setUnit("h");
            s.getAttItems().add(item);
        }
        return s;
    }

    private static CalendarGetDataModel dates(String... days) {
        CalendarGetDataModel m = new CalendarGetDataModel();
        m.setDateList(Arrays.asList(days));
        return m;
    }

    /**
     * fail() throws an AssertionError, which the KDBizException catch does not take, so a call
     * that returns normally fails the test.
     */
    private static void emptyInput(Runnable call) {
        try {
            call.run();
            fail();
        } catch (KDBizException e) {
            assertEquals("入参必须非空", e.getMessage());
        }
    }

    private List<AttRecordModel> detail(String day, String fromTeam) {
        // Scheme 10, no serialized calendar or daily data, and the non-mobile flag.
        return helper.getSignCardDetailWithEmployeeId(EMP, 10L, day, fromTeam, null, false, null);
    }

    // ---------- personal calendar ----------

    @Test
    public void calendarMarksTheHolidayOffDayWithItsSwapBill() {
        schedule(1L, "2024-05-06", "DS-0003", "isoff", true, "holidayname", "Labour Day");
        // Status "C" swap bills show as the "调班单" badge on their date.
        swapBill(80L, "C", "2024-05-06");
        Map<Long, Tuple<Date, Date>> files = helper.getAttFileMapWithEmployeeId(EMP, d("2024-05-01"), d("2024-05-31"));
        Map<String, Map<String, Object>> schedule = helper.queryScheduleInfoByMultiBo(PERSON, files, "2024-05-06",
                Collections.<Long>emptySet());
        // 05-07 has no schedule row in this test, so only 05-06 comes back.
        List<DateStateModel> days = helper.getCalendarData(files, dates("2024-05-06", "2024-05-07"), schedule, null);

        assertEquals(1, days.size());
        DateStateModel day = days.get(0);
        assertTrue(day.isOff());
        assertEquals("HOLIDAY", day.getDateAttribute());
        assertEquals("Labour Day", day.getHoliday());
        assertEquals(Collections.singletonList("调班单"), day.getBillList());
    }

    @Test
    public void fileMapsClipToTheRangeAndStartTheFirstFileAtItsBegin() {
        // Three files: 900 (05-01..05-31), 901 (05-16..06-30) and 902 (07-01..07-31).
        file(901L, "2024-05-16", "2024-06-30");
        file(902L, "2024-07-01", "2024-07-31");
        Map<Long, Tuple<Date, Date>> expected = new HashMap<>();
        expected.put(900L, new Tuple<>(d("2024-05-10"), d("2024-05-31")));
        expected.put(901L, new Tuple<>(d("2024-05-16"), d("2024-06-10")));
        // For the range 05-10..06-10, 900 is clipped to 05-10..05-31, 901 to 05-16..06-10, and 902
        // lies outside the range and is dropped.
        assertEquals(expected, helper.getAttFileMapWithEmployeeId(EMP, d("2024-05-10"), d("2024-06-10")));
        assertEquals(expected, helper.getAttFileMap(PERSON, d("2024-05-10"), d("2024-06-10")));
        // The all-files form ignores any range and keeps each file's full span.
        assertEquals(new Tuple<>(d("2024-05-01"), d("2024-05-31")), helper.getAllAttFileMapWithEmployeeId(EMP).get(900L));
        emptyInput(() -> helper.getAttFileMap(null, d("2024-05-06"), d("2024-05-06")));
    }

    @Test
    public void dayStatesAndBillBadges() {
        // The 06-03 schedule is saved so the month lookup below can show it is left out.
        schedule(1L, "2024-05-04", "DS-0002", "isoff", true);
        schedule(2L, "2024-05-06", "DS-0001");
        schedule(3L, "2024-05-07", "DS-0001");
        schedule(4L, "2024-06-03", "DS-0001");
        save("wtte_exrecord", 90L, "attfile", 900L, "owndate", d("2024-05-06"), "exattribute", PreDataExAttribute.PD_1010_S);
        swapBill(80L, "C", "2024-05-06");
        swapBill(81L, "B", "2024-05-07");
        Map<String, List<DailySource>> data = new HashMap<>();
        data.put("2024-05-06", new ArrayList<>(Arrays.asList(source("Overtime", "3", 2, "0", "1.5"),
                source("Abnormal", "1", 0, "1"), source("Leave", "2", 1, "8"), source("Trip", "4", 3, "0"))));
        Map<String, Map<String, Object>> byFile = helper.queryScheduleInfoByAttFileBoId(900L, "2024-05-20", null);
        // The date "2024-05-20" selects May, so 06-03 is absent and the keys come back in date
        // order.
        assertEquals(Arrays.asList("2024-05-04", "2024-05-06", "2024-05-07"), new ArrayList<>(byFile.keySet()));
        assertEquals(byFile, helper.queryScheduleInfoByUserId(PERSON, "2024-05-20", null));

        List<DateStateModel> days = helper.getCalendarData(helper.getAllAttFileMapWithEmployeeId(EMP),
                dates("2024-05-04", "2024-05-05", "2024-05-06", "2024-05-07"), byFile, data);
        // 05-05 has no schedule and is dropped, so the list is [05-04, 05-06, 05-07].
        assertEquals("OFFDAY", days.get(0).getDateAttribute());
        assertEquals("WORKDAY", days.get(1).getDateAttribute());
        assertTrue(days.get(1).isAbnormal());
        // Leave (index 1) comes before Overtime (index 2). Trip, whose only value is 0, and the
        // Abnormal source get no badge, and the status "C" swap bill is added last.
        assertEquals(Arrays.asList("Leave", "Overtime", "调班单"), days.get(1).getBillList());
        // 05-07 has only a status "B" swap bill and no daily data, so it gets no badge list.
        assertNull(days.get(2).getBillList());
        DateStateModel empty = new DateStateModel();
        helper.dealOffData(empty, null);
        // With null schedule data the date attribute becomes "", not null.
        assertEquals("", empty.getDateAttribute());
    }

    // ---------- punch and abnormal detail of a day ----------

    @Test
    public void dayDetailHoldsThePunchAgainstTheDayShift() {
        dayShiftAndPunch();
        List<AttRecordModel> models = detail("2024-05-06", "0");
        assertEquals(1, models.size());
        AttRecordModel m = models.get(0);
        assertEquals("2024-05-06", m.getDate());
        assertFalse(m.isAbnormal());
        // "1" is the card type of a shift without attmode, and the single-punch case below gives
        // "2".
        assertEquals("1", m.getCardType());
        assertEquals("Day", m.getShiftName());
        assertEquals(Collections.singletonList("09:00-18:00"), m.getShiftPeriod());
        CardRecordModel card = m.getCardRecord().get(0);
        assertEquals("08:55", card.getWorkCardTime());
        assertEquals("Gate A", card.getWorkCardPosition());
        // The expected punch time is the shift start on that date. The 08:55 punch falls before it
        // and is not abnormal.
        assertEquals("2024-05-06 09:00:00", card.getWorkShouldCardTime());
        assertTrue(card.isWorkCardShould());
        // the older person-id form finds the file through the person
        assertEquals("08:55", helper.getSignCardDetail(PERSON, 10L, "2024-05-06", "0", null, false, null)
                .get(0).getCardRecord().get(0).getWorkCardTime());

        Map<String, Object> data = new HashMap<>();
        helper.setData(data, models, "2024-05-06", EMP);
        assertEquals("2024-05-06", data.get("chosedate"));
        assertTrue(data.containsKey("abnormal") && data.get("abnormal") == null); // nothing accounted yet
        save("wtp_attstateinfo", 95L, "attfile", 900L, "accountto", d("2024-05-31"));
        helper.setData(data, models, "2024-05-06", EMP);
        // Once file 900 is accounted up to 05-31, the day gets a definite abnormal flag, FALSE
        // because the day has no exceptions.
        assertEquals(Boolean.FALSE, data.get("abnormal"));
        // an invalid confirmation record of the day gives the invalid code, not its status "2"
        save("wtp_attconfirmrecord", 102L, "attfile", 900L, "type", "2", "status", "2", "datastatus", "0",
                "startdate", d("2024-05-06"), "enddate", d("2024-05-06"), "createtime", d("2024-05-08 08:00"));
        helper.setAttConfirmByDate(data, EMP, d("2024-05-06"));
        assertEquals("102", data.get("attConfirmId"));
        assertEquals("0", data.get("attConfirmStatus"));
        // A null employee id is rejected before any lookup.
        emptyInput(() -> helper.getSignCardDetailWithEmployeeId(null, 10L, "2024-05-06", "0", null, false, null));
    }

    @Test
    public void abnormalPunchStatusesDealMethodsAndNeighbourDay() {
        dayShiftAndPunch();
        // scheme 10: its staff rule watches late arrival and missing punches (letters A, C)
        DynamicObject config = row("wtp_dailydetconfig", 50L);
        entry(config, "entryentity", "dailydetsource", save("wtp_dailydetsource", 40L, "busclassify", "1", "selectedbill", "A,C"));
        MemoryStore.save(config);
        save("wtp_mobilerule", 20L, "workspace", "A", "dailydetconfig", config);
        // Scheme 10 is the one detail() passes. Its staff rule 20 carries the detail config that
        // selects letters A and C.
        save("wtp_mobilescheme", 10L, "staffmobilerule", 20L);
        save("wtte_exrecord", 90L, "attfile", 900L, "owndate", d("2024-05-06"), "exattribute",
                PreDataExAttribute.PD_1040_S, "punchcardpoint", "2024-05-06 18:00", "exprocess", "A,B", "filtertype", "1");
        save("wtte_exrecord", 91L, "attfile", 900L, "owndate", d("2024-05-06"), "exattribute",
                PreDataExAttribute.PD_1010_S, "punchcardpoint", "2024-05-07 09:00", "exprocess", "C", "filtertype", "2");
        save("wtte_exrecord", 92L, "attfile", 900L, "owndate", d("2024-05-06"), "exattribute",
                PreDataExAttribute.PD_1050_S, "punchcardpoint", "2024-05-06 09:00", "filtertype", "1");

        List<AttRecordModel> models = detail("2024-05-06", "0");
        // 05-07 is kept: an abnormal point of the chosen day lies on its shift
        assertEquals(2, models.size());
        AttRecordModel m = "2024-05-06".equals(models.get(0).getDate()) ? models.get(0) : models.get(1);
        assertTrue(m.isAbnormal());
        assertEquals("B", m.getAbnormalDealMethods().get(1).getAbnormalMethodMethod());
        // Of the three exceptions, one lands in the non-normal list.
        assertEquals(1, m.getNonNormalAbnormalList().size());
        // The shift end at 18:00 has no punch, and its off-card status reads as a missing card.
        assertEquals("缺卡", m.getCardRecord().get(0).getOffCardStatus());
        assertNull(m.getCardRecord().get(0).getWorkCardStatus()); // field punch (E) is not configured
        Map<String, Object> data = new HashMap<>();
        helper.setData(data, models, "2024-05-06");
        // The three-argument setData, without the employee id, marks the day abnormal from the
        // models alone.
        assertEquals(Boolean.TRUE, data.get("abnormal"));
        // From the team view ("1") no deal methods are offered.
        assertNull(detail("2024-05-06", "1").get(0).getAbnormalDealMethods());
    }

    @Test
    public void singlePunchDayAndAddressReplacedByThePresetColumn() {
        dayShiftAndPunch();
        // attmode "2" on the schedule turns the day into a single-punch day with card type "2".
        // The punch time and address stay the same.
        schedule(1L, "2024-05-06", "DS-0001", "shift", 60L, "attmode", "2");
        AttRecordModel m = detail("2024-05-06", "0").get(0);
        CardRecordModel card = m.getCardRecord().get(0);
        assertEquals("2 08:55 Gate A", m.getCardType() + " " + card.getWorkCardTime() + " " + card.getWorkCardPosition());
        // The registered plugin picks PRESETBIZ1, so the position shows that column ("Head
        // office") instead of the sign address.
        HRPlugInProxyFactory.register(ISignAddressReplacePlugin.class.getName(), new ISignAddressReplacePlugin() {
            @Override
            public void replaceSignAddress(SignAddressChooseEvent event) {
                event.setUseColumn(SignAddressChooseEvent.ChoosePreSetBiz.PRESETBIZ1);
            }
        });
        assertEquals("Head office", detail("2024-05-06", "0").get(0).getCardRecord().get(0).getWorkCardPosition());
    }

    @Test
    public void offDayWithoutPunchesHasNoAttendanceAndMobileShowsDailyBills() {
        schedule(1L, "2024-05-11", "DS-0002", "isoff", true);
        DateStateModel state = new DateStateModel();
        // The off-day state comes from the month lookup "2024-05", then gets its date set so it
        // can be matched to 05-11.
        helper.dealOffData(state, helper.queryScheduleInfoByAttFileBoId(900L, "2024-05", null).get("2024-05-11"));
        state.setDate("2024-05-11");
        Map<String, List<DailySource>> daily = new HashMap<>();
        daily.put("2024-05-11", new ArrayList<>(Collections.singletonList(source("Overtime", "3", 0, "0", "2.50"))));
        // Mobile mode takes the calendar states and daily sources as Base64-serialized strings
        // instead of querying them.
        AttRecordModel m = helper.getSignCardDetailWithEmployeeId(EMP, 10L, "2024-05-11", "0",
                SerializationUtils.serializeToBase64(new ArrayList<>(Collections.singletonList(state))), true,
                SerializationUtils.serializeToBase64(daily)).get(0);
        assertFalse(m.isExistAtt());
        assertTrue(m.getCardRecord().isEmpty());
        assertEquals("Overtime", m.getDetails().get(0).getBillType());
        // The zero item is skipped, and the first listed duration is 2.50 with its unit, keeping
        // the scale as "2.50h".
        assertEquals("2.50h", m.getDetails().get(0).getBillList().get(0).getDuration());
    }
}
