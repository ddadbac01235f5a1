/*
 * Checks the personal home page. seed() links user 7 to person 1, employee 50 and attendance file
 * 900 in org 500 with admin org 300 "Sales" and position "Clerk". It also adds mobile scheme 10
 * with staff rule 20 and team rule 21, and three charge records (org 300 direct, 301 agency, 302
 * direct for 2024-01-10..20). The page cache, visibility and label controls of a FormView receive
 * what the business writes. Period pickers read wtp_perattperiod rows, and the date checks read
 * charge records already put into an AttStatisticQueryParam.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchPlugin;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.common.dto.mobilehome.*;

/** Personal home bootstrap, period picker, charge departments and date checks. */
public class MobileHomePageBusinessTest {

    private final MobileHomePageBusiness biz = MobileHomePageBusiness.getInstance();
    private final FormView view = new FormView(new FormShowParameter());
    private final Label name = new Label(), number = new Label(), post = new Label();
    private final Image img = new Image();

    private static Date d(String day) {
        return WTCDateUtils.str2Date(day, "yyyy-MM-dd");
    }

    private static void period(long id, String name, String ym, String start, String end) {
        // Every period belongs to file 900 and person 1. name and dates form the label in the
        // picker.
        save("wtp_perattperiod", id, "attfile", 900L, "attperson", 1L, "name", name, "ascriptionyearmonth", ym,
                "startdate", d(start), "enddate", d(end));
    }

    private static void charge(long id, long org, boolean agency, String eff, String leff) {
        save("hrpi_chargeperson", id, "person", 1L, "adminorg", org, "isagencycharge", agency, "effdt", d(eff), "leffdt", d(leff));
    }

    @Before
    public void seed() {
        Rows.reset();
        DynamicObject person = save("hrpi_person", 1L, "user", 7L, "name", "Ann", "number", "P001", "headsculpture", "img/a.png");
        save("hrpi_employee", 50L, "person", 1L);
        save("wtp_attfilebase", 900L, "boid", 900L, "attperson", person, "employee", 50L, "org", 500L,
                "adminorg", save("haos_adminorghr", 300L, "name", "Sales"), "position", save("hbpm_position", 4L, "name", "Clerk"),
                "startdate", d("2020-01-01"), "enddate", d("2999-12-31"));
        DynamicObject scheme = row("wtp_mobilescheme", 10L, "condition", "org=500",
                "staffmobilerule", save("wtp_mobilerule", 20L, "workspace", "A"),
                "teammobilerule", save("wtp_mobilerule", 21L, "workspace", "B"));
        entry(scheme, "adminorgentry", "adminorgname", 300L);
        MemoryStore.save(scheme);
        charge(1L, 300L, false, "2020-01-01", "2999-12-31");
        charge(2L, 301L, true, "2020-01-01", "2999-12-31");
        charge(3L, 302L, false, "2024-01-10", "2024-01-20");
    }

    @Test
    public void personalHomeBootstrapCachesSchemeAndRuleAndFillsHeader() {
        biz.setSchRuleCache(view, 1L);
        // Person 1 caches scheme 10 and rule 21.
        assertEquals("10/21", view.getPageCache().get("cache_id_scheme") + "/" + view.getPageCache().get("cache_id_rule"));
        // The file found for employee 50 on 2024-05-06 with scheme 10 is not refused, and no
        // control visibility is changed.
        assertFalse(biz.isNotHaveStaffAuthority(view, MobileHomePageServiceHelper.getAttFileWithEmployeeId(50L, "2024-05-06"), 10L));
        assertTrue(view.getVisibility().isEmpty());
        biz.setPersonLabInfo(900L, name, number, post, img);
        // The post label is the position name, then " · ", then the admin org name.
        assertEquals("Ann/P001/Clerk · Sales", name.getText() + "/" + number.getText() + "/" + post.getText());
        // The avatar URL ends with the download path followed by the headsculpture value.
        assertTrue(img.getUrl().endsWith("/attachment/downloadImage/img/a.png"));
        assertEquals(ShowType.Modal, biz.getShowParameter("x", ShowType.Modal).getOpenStyle().getShowType());
    }

    @Test
    public void noFileOrNoSchemeShowsTheNoAuthorityPanel() {
        // An empty file map is refused, which hides flexnormal and shows flexnoauthor.
        assertTrue(biz.isNotHaveStaffAuthority(view, Collections.<String, String>emptyMap(), 0L));
        assertEquals(Boolean.FALSE, view.getVisible("flexnormal"));
        assertEquals(Boolean.TRUE, view.getVisible("flexnoauthor"));
        // A file with scheme 11, which does not exist, is also refused.
        assertTrue(biz.isNotHaveStaffAuthority(view, Collections.singletonMap("boid", "900"), 11L));
    }

    @Test
    public void headerFallsBackToJobThenDashesAndSkipsDefaultAvatar() {
        // Person 2 has the default avatar path, which leaves the image URL null. With no position,
        // the job "Dev" fills the post.
        save("wtp_attfilebase", 901L, "boid", 901L, "attperson", save("hrpi_person", 2L, "headsculpture",
                "/images/pc/emotion/default_person_82_82.png"), "adminorg", row("haos_adminorghr", 300L), "job", save("hbjm_job", 5L, "name", "Dev"));
        // File 902 has no org, position or job, so both halves of the post become "-".
        save("wtp_attfilebase", 902L, "boid", 902L, "attperson", 2L);
        biz.setPersonLabInfo(901L, name, number, post, img);
        assertEquals("Dev · Sales", post.getText());
        assertNull(img.getUrl());
        biz.setPersonLabInfo(902L, name, number, post, img);
        assertEquals("- · -", post.getText());
    }

    @Test
    public void schemeMatchingByWorkspacePluginAndTeamDepartments() {
        Map<String, String> file = MobileHomePageServiceHelper.getAttFileWithEmployeeId(50L, "2024-05-06");
        save("wtp_mobilescheme", 12L, "condition", "affiliateadminorg=0", "staffmobilerule", 20L);
        // the deprecated variant matches without org/adminorg
        assertEquals(12L, biz.getSchemeId(file));
        HRPlugInProxyFactory.register(ISchemeMatchPlugin.class.getName(), new ISchemeMatchPlugin() {
            @Override
            public Long matchScheme(Long fileId, List<Long> candidates) {
                // Answers 12 only for file 900 with candidates 10 and 12 in that order. This shows
                // that both schemes whose staff rule has workspace A are offered.
                return fileId == 900L && candidates.equals(Arrays.asList(10L, 12L)) ? 12L : null;
            }
        });
        assertEquals(12L, biz.getSchemeIdWithWorkspace(file, "A"));
        // Rule 21 is the team rule of scheme 10, so scheme 10 is cached with it.
        biz.setTeamSchRuleCache(view, 21L);
        assertEquals("10/21", view.getPageCache().get("cache_id_scheme") + "/" + view.getPageCache().get("cache_id_rule"));
    }

    @Test
    public void periodPickerGroupsByYearAndPicksTheCurrentPeriod() {
        period(2L, "Feb", "202402", "2024-02-01", "2024-02-29");
        period(1L, "Jan", "202401", "2024-01-01", "2024-01-31");
        CustomControl ctl = new CustomControl();
        PeriodDetailModel cur = biz.periodDataInit(MobileHomePageServiceHelper.getUserAllPeriodsSimple(1L), "2024-02-10", ctl);
        // The current period is the one holding 2024-02-10. Its label is the name followed by its
        // dates as yyyyMMdd~yyyyMMdd.
        assertEquals("Feb(20240201~20240229)", cur.getPeriod());
        assertEquals("900", cur.getAttFileBid());
        // The end date is not in the future, so it is returned as it stands.
        assertEquals("2024-02-29", biz.getEndDateValue(cur));
        assertEquals("init", ((Map<?, ?>) ctl.getData()).get("event"));
        List<PeriodYearModel> years = ((PeriodModel) ((Map<?, ?>) ctl.getData()).get("args")).getPeriodList();
        assertEquals(1, years.size());
        assertEquals("2024", years.get(0).getYear());
        // Both periods fall under the single year 2024, with Jan second in its list.
        assertEquals("2024-01-01", years.get(0).getAttList().get(1).getBeginDate());
        // no period holds the date: the first one added; years newest first; a future period is hidden
        period(4L, "Dec", "202312", "2023-12-01", "2023-12-31");
        period(3L, "Next", "299901", "2999-01-01", "2999-01-31");
        cur = biz.periodDataInit(MobileHomePageServiceHelper.getUserAllPeriodsSimple(1L), "2023-06-01", ctl);
        assertEquals("Dec(20231201~20231231)", cur.getPeriod());
        years = ((PeriodModel) ((Map<?, ?>) ctl.getData()).get("args")).getPeriodList();
        assertEquals("2024/2023", years.get(0).getYear() + "/" + years.get(1).getYear());
        cur.setEndDate("2999-01-31"); // a future end gives today
        assertEquals(WTCDateUtils.date2Str(new Date(), "yyyy-MM-dd"), biz.getEndDateValue(cur));
        // A null period gives a null end date.
        assertNull(biz.getEndDateValue(null));
    }

    @Test(expected = NullPointerException.class)
    public void periodPickerNeedsAnIsoQueryDate() {
        // The query date must be yyyy-MM-dd. "10/02/2024" makes the call throw
        // NullPointerException even with no periods.
        biz.periodDataInit(Collections.emptyList(), "10/02/2024", new CustomControl());
    }

    @Test
    public void chargeDepartmentsLeaveOutAgencyAndOutOfForceRecords() {
        // Only org 300 is returned. Agency org 301 is left out, and org 302's record, which ended
        // on 2024-01-20, is not in force now.
        assertEquals(Collections.singletonList(300L), biz.getAllAdminOrgIdByPersonId(1L));
        assertEquals(d("2999-12-31"), biz.getAllAdminOrgIdByPersonIdPlus(1L).get(0).get("leffdt"));
        // On 2024-01-15 org 302's record is in force, so it joins 300, while agency org 301 stays
        // out.
        assertEquals(Arrays.asList(300L, 302L), biz.getAdminOrgIdByOwner(1L, d("2024-01-15")));
        assertEquals(2, biz.getAdminOrgIdByOwnerPlus(1L, d("2024-01-15")).size());
        // Person 0 has no charge orgs and person 2 has no charge records, so both results are
        // empty.
        assertTrue(biz.getAllAdminOrgIdByPersonId(0L).isEmpty() && biz.getAllAdminOrgIdByPersonIdPlus(2L).isEmpty());
    }

    /** The param as the team statistics build it: records by org with "yyyy-MM-dd HH:mm:ss" dates. */
    private static AttStatisticQueryParam chargeParam(String... effLeff) {
        AttStatisticQueryParam param = new AttStatisticQueryParam();
        param.setAffiliateAdminOrgId(300L);
        List<Map<String, Object>> records = new ArrayList<>();
        for (int i = 0; i < effLeff.length; i += 2) {
            Map<String, Object> rec = new HashMap<>();
            // Each from/to pair becomes one record of org 300, with midnight appended to both
            // dates.
            rec.put("effdt", effLeff[i] + " 00:00:00");
            rec.put("leffdt", effLeff[i + 1] + " 00:00:00");
            records.add(rec);
        }
        param.setAdminOrgIdByPersonIdPlusMap(Collections.singletonMap(300L, records));
        return param;
    }

    @Test
    public void dailyCheckNeedsTheWholeRangeInChargeWhilePeriodNeedsAnOverlap() {
        AttStatisticQueryParam param = chargeParam("2024-01-10", "2024-01-20");
        Tuple<Date, Date> jan = new Tuple<>(d("2024-01-01"), d("2024-01-31"));
        // Daily mode ("1") needs the whole range inside a record. January reaches past
        // 01-10..01-20, so it fails, and with the flag true one error notification is added.
        assertFalse(biz.checkDate(true, "1", view, param, jan));
        assertEquals(1, view.getErrorNotifications().size());
        // Mode "2" needs only an overlap, and January overlaps 01-10..01-20. Mode "3" also passes
        // here.
        assertTrue(biz.checkDate(true, "2", view, param, jan));
        assertTrue(biz.checkDate(false, "3", view, param, jan));
        assertTrue(biz.checkDate(true, "1", view, param, new Tuple<>(d("2024-01-10"), d("2024-01-20"))));
        // February does not overlap the record. Mode "9" is unknown and fails. Both calls pass
        // false and add no notification, as the count still being 1 at the end shows.
        assertFalse(biz.checkDate(false, "2", view, param, new Tuple<>(d("2024-02-01"), d("2024-02-29"))));
        assertFalse(biz.checkDate(false, "9", view, param, jan));
        // any one record passing is enough
        assertTrue(biz.checkDate(false, "1", view, chargeParam("2024-03-01", "2024-03-31", "2023-12-01", "2024-02-01"), jan));
        // checkDates switches the org first; an org without records is false with no error
        assertFalse(biz.checkDates(true, "2", view, param, jan, 301L));
        // checkDates leaves the param set to org 301, for which it holds no records.
        assertEquals(Long.valueOf(301L), param.getAffiliateAdminOrgId());
        assertEquals(1, view.getErrorNotifications().size());
    }
}
