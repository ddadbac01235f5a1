/*
 * Checks the mobile home page helper against rows written to an in-memory store through Rows.save.
 * It covers attendance file maps looked up by person or by employee for a date, and the period
 * lists of a file. It also covers application form ids and names chosen by bill prefix, and self
 * and other apply rights read from grant rows. Each test starts from seed, which gives one file
 * (boid 900, person 1, employee 50) valid through 2024 and two periods. The grant rows are added
 * inside the tests, so the rights can be compared before and after each grant.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static kd.wtc.wtss.Rows.save;
import static kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageServiceHelper.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.Rows;

/** File maps, period lists, application rights and form routing. */
public class MobileHomePageServiceHelperTest {

    /**
     * The row id equals the boid, and org 500 and admin org 300 are the same for every file; the
     * map assertions expect exactly these values.
     */
    private static void file(long boid, long person, long employee) {
        save("wtp_attfilebase", boid, "boid", boid, "attperson", person, "employee", employee, "org", 500L, "affiliateadminorg", 300L,
                "startdate", WTCDateUtils.str2Date("2024-01-01", "yyyy-MM-dd"), "enddate", WTCDateUtils.str2Date("2024-12-31", "yyyy-MM-dd"));
    }

    /**
     * Every period belongs to file 900 and person 1, and its start date is what the helper sorts
     * on.
     */
    private static void period(long id, String name, String ym, String start) {
        save("wtp_perattperiod", id, "attfile", 900L, "attperson", 1L, "name", name, "ascriptionyearmonth", ym,
                "startdate", WTCDateUtils.str2Date(start, "yyyy-MM-dd"));
    }

    private static void grant(long id, long user, String app, String entity, String item) {
        save("perm_grant", id, "user", user, "app", app, "entity", entity, "permitem", item, "org", 0L);
    }

    @Before
    public void seed() {
        Rows.reset();
        // Feb is saved first and with the higher id, so a list kept in insertion or id order would
        // start with Feb; expecting Jan first shows the sort is by start date.
        file(900L, 1L, 50L);
        period(2L, "Feb", "202402", "2024-02-01");
        period(1L, "Jan", "202401", "2024-01-01");
    }

    /**
     * The helper cuts the year-month down to its year, so "Jan" with "202401" reads "Jan2024".
     */
    private static List<String> names(List<? extends PerAttPeriod> periods) {
        return periods.stream().map(p -> p.getPerAttPeriodName() + p.getAscriptionYearMonth()).collect(Collectors.toList());
    }

    @Test
    public void fileMapsOfThePersonAndOfTheEmployee() {
        Map<String, String> file = getAttFile(1L, "2024-05-06");
        // workplace is never saved for the file, yet the map holds "0" for it rather than leaving
        // the key absent.
        assertEquals(Arrays.asList("900", "300", "500", "0"), Arrays.asList(file.get("boid"), file.get("affiliateadminorg"),
                file.get("org"), file.get("workplace")));
        // Employee 50 leads to the same file 900, so both lookups give equal maps.
        assertEquals(file, getAttFileWithEmployeeId(50L, "2024-05-06"));
        // empty without id, parsable date or file; only the no-file map is mutable
        assertTrue(getAttFile(null, "2024-05-06").isEmpty() && getAttFileWithEmployeeId(0L, "2024-05-06").isEmpty());
        // A date in another pattern gives an empty map instead of an exception.
        assertTrue(getAttFile(1L, "06/05/2024").isEmpty());
        // 2025 lies past the file's end date, and the put would throw if this empty map were
        // immutable.
        getAttFileWithEmployeeId(50L, "2025-05-06").put("boid", "1");
    }

    @Test
    public void periodListsAreTrimmedToYearAndSortedByBegin() {
        List<String> expected = Arrays.asList("Jan2024", "Feb2024");
        assertEquals(expected, names(getUserAllPeriodsSimple(1L)));
        assertEquals(expected, names(getUserAllPeriodsSimpleWithEmployeeId(50L)));
        assertEquals(expected, names(getUserAllPeriods(1L)));
        // files without periods give null, no file an empty list
        file(901L, 2L, 51L);
        assertNull(getUserAllPeriodsSimple(2L));
        assertNull(getUserAllPeriods(2L));
        assertNull(getUserAllPeriodsSimpleWithEmployeeId(51L));
        assertTrue(getUserAllPeriodsSimpleWithEmployeeId(52L).isEmpty());
    }

    @Test
    public void applicationFormsByPrefix() {
        assertEquals("wtabm_vaapplymob_self", getApplyFormId("wtabm_vaapplyself", true));
        assertEquals("wtom_otbillother_m", getApplyFormId("wtom_x", false));
        assertEquals("wts_swshiftselfbill_m", getApplyFormId("wts_x", true));
        // An unknown prefix gives an empty form id, but its name is null.
        assertEquals("", getApplyFormId("foo_bar", false));
        assertEquals("请假", getApplyName("wtabm_vaapplyself"));
        assertEquals("调班", getApplyName("wts_x"));
        assertNull(getApplyName("foo_bar"));
    }

    @Test
    public void applyRightsComeFromWtamGrantsOfTheirOwnItem() {
        assertFalse(canApplySelf("wtabm_vaapplyself"));
        // Only the first grant has effect: the second is under app wtss instead of wtam, and the
        // third belongs to user 8, so no right to apply for others follows.
        grant(1L, 7L, "wtam", "wtabm_vaapplyself", "2J22DLG+6425");
        grant(2L, 7L, "wtss", "wtom_overtimeapplybill", "47156aff000000ac");
        grant(3L, 8L, "wtam", "wtpm_supsignpc", "47156aff000000ac");
        assertTrue(canApplySelf("wtabm_vaapplyself"));
        assertFalse(canApplyOther("wtabm_vaapplyself") || canApplyOther("wtom_x") || canApplyOther("wtpm_x"));
        // The same item used by the ignored grants, now under wtam on the overtime entity, opens
        // apply-for-others for the wtom prefix.
        grant(4L, 7L, "wtam", "wtom_overtimeapplybill", "47156aff000000ac");
        assertTrue(canApplyOther("wtom_x"));
        grant(5L, 7L, "wtam", "wts_swshiftselfbill", "2J22DLG+6425");
        assertTrue(canApplySelf("wts_x"));
    }
}
