/*
 * Checks how AttStatisticsFormService builds the team statistics query context of logged-in user 7
 * from seeded store rows. The seed links person 1000 to the user and makes that person the charge
 * of org 300. It adds a self-service scheme whose team rule 21 has workspace B and lists org 300.
 * It also adds two staff files in org 300, two files of the manager in org 400 and two periods.
 * The tests check the built param and that the page cache holds it. They also check the refusal
 * messages for each missing link, the file filter of an extension plugin, and the date picker
 * limits.
 */
package kd.wtc.wtss.business.attstatistics;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.LocalDate;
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
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.DateEdit;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.wtc.wtss.business.teamhome.AttStatisticQueryExtPlugin;
import kd.sdk.wtc.wtss.business.teamhome.BeforeQueryAttStatisticEvent;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;

/** The team statistics query context of the logged-in manager (departments, team rule, files, cache). */
public class AttStatisticsFormServiceTest {

    private final AttStatisticsFormService service = AttStatisticsFormService.getInstance();
    private final FormView view = new FormView(new FormShowParameter());

    private static Date d(String day) {
        return WTCDateUtils.str2Date(day, "yyyy-MM-dd");
    }

    /** Yesterday at 00:00, the query day of the team statistics. */
    private static Date yesterday() {
        // LocalDate.now() minus one day in ISO form "yyyy-MM-dd", parsed back to a midnight Date.
        // The query date the service sets must equal it.
        return d(LocalDate.now().minusDays(1).toString());
    }

    /**
     * Person 1000 charges org 300 directly (not as agency) from effdt until 2999-12-31. The row is
     * always saved under id 1, and a later call stores a new effdt under that same id.
     */
    private static void charge(Date effdt) {
        save("hrpi_chargeperson", 1L, "person", 1000L, "adminorg", 300L, "isagencycharge", false,
                "effdt", effdt, "leffdt", d("2999-12-31"));
    }

    /**
     * boid is id minus 9000, so file 9900 has boid 900. startdate and bsed are both the start day.
     */
    private static void file(long id, long person, long org, String start) {
        save("wtp_attfilebase", id, "boid", id - 9000L, "attperson", person, "affiliateadminorg", org,
                "startdate", d(start), "bsed", d(start));
    }

    private String lastError() {
        return view.getErrorNotifications().get(view.getErrorNotifications().size() - 1);
    }

    @Before
    public void seed() {
        Rows.reset();
        save("hrpi_person", 1000L, "user", 7L);
        charge(d("2020-01-01"));
        // The team rule is saved inline with workspace B and showboard on. The scheme is stored
        // only after its org entry is added.
        DynamicObject scheme = row("wtp_mobilescheme", 10L, "teammobilerule",
                save("wtp_mobilerule", 21L, "workspace", "B", "showboard", true));
        entry(scheme, "adminorgentry", "adminorgname", 300L);
        MemoryStore.save(scheme);
        file(9900L, 1L, 300L, "2020-01-01");
        file(9901L, 2L, 300L, "2020-01-01");
        // The manager's own files are in org 400. They stay out of the team file map, and their
        // earliest start (2020-06-01, from file 9801) sets the period picker minimum.
        file(9800L, 1000L, 400L, "2021-03-01");
        file(9801L, 1000L, 400L, "2020-06-01");
        // The first day of yesterday's month. Period 5001 lies wholly inside that month, while
        // 5002 starts in 2019.
        Date monthStart = d(LocalDate.now().minusDays(1).withDayOfMonth(1).toString());
        save("wtp_perattperiod", 5001L, "attfile", 900L, "startdate", monthStart, "enddate", monthStart);
        save("wtp_perattperiod", 5002L, "attfile", 900L, "startdate", d("2019-01-01"), "enddate", monthStart);
    }

    @Test
    public void managerGetsRuleOrgFilesAndPeriodsCachedOnThePage() {
        // The control is registered so that the visibility the service sets on it can be read
        // back.
        view.addControl("daychartflex", new Control());
        AttStatisticQueryParam param = service.getCacheAttStatisticQueryParam(view, StaCombinationTerminal.MOBILE);
        assertEquals(21L, param.getRuleId());
        assertEquals(Long.valueOf(300L), param.getAffiliateAdminOrgId());
        // Maps boid to person for the files of org 300 only.
        Map<Long, Long> files = new HashMap<>();
        files.put(900L, 1L);
        files.put(901L, 2L);
        assertEquals(files, param.getAttFileMap());
        // only the period wholly inside the month
        assertEquals(Collections.singleton(5001L), param.getPeriodEntrySet());
        assertEquals(yesterday(), param.getQueryDate());
        // effdt comes back as "yyyy-MM-dd HH:mm:ss" text inside the per-org maps of charge rows.
        assertEquals("2020-01-01 00:00:00", param.getAdminOrgIdByPersonIdPlusMap().get(300L).get(0).get("effdt"));
        assertEquals(Boolean.TRUE, view.getVisible("daychartflex"));

        // a second call returns the cached one, whatever the store says now
        MemoryStore.clear();
        assertEquals(files, service.getCacheAttStatisticQueryParam(view, StaCombinationTerminal.MOBILE).getAttFileMap());
        assertEquals(21L, service.getCacheAttStatisticQueryParamEx(view.getPageCache()).getRuleId());
        assertTrue(view.getErrorNotifications().isEmpty());
    }

    @Test
    public void managerOfNoDepartmentIsToldSoAndGetsNull() {
        // Without a charge row, two notifications are shown in this order and null is returned.
        MemoryStore.delete("hrpi_chargeperson", 1L);
        assertNull(service.getCacheAttStatisticQueryParam(view, StaCombinationTerminal.MOBILE));
        assertEquals(Arrays.asList("您还未有负责部门，请联系管理员。", "当前没有负责的部门，暂时无法查询到日统计或期间统计数据。"),
                view.getErrorNotifications());
        // When nothing is cached, the Ex form throws a KDBizException instead of rebuilding the
        // param.
        try {
            service.getCacheAttStatisticQueryParamEx(view.getPageCache());
            fail();
        } catch (KDBizException e) {
            assertEquals("数据已变更，请刷新页面。", e.getMessage());
        }
    }

    @Test
    public void noUserStaffWorkspaceNoSchemeAndChargeStartingThatDayAreRefused() {
        // Person 1000 now belongs to user 8, so user 7 has no person and gets the no-valid-file
        // message.
        save("hrpi_person", 1000L, "user", 8L);
        assertNull(service.getCacheAttStatisticQueryParam(view, StaCombinationTerminal.PC));
        assertEquals("您无有效的考勤档案，请联系管理员。", lastError());

        save("hrpi_person", 1000L, "user", 7L);
        // Workspace A on the rule no longer matches the scheme, so the call is refused with the
        // mismatch message.
        save("wtp_mobilerule", 21L, "workspace", "A");
        assertNull(service.getCacheAttStatisticQueryParam(view, StaCombinationTerminal.PC));
        assertTrue(lastError().startsWith("假勤自助方案的作业空间与假勤自助规则不一致"));

        MemoryStore.delete("wtp_mobilescheme", 10L);
        assertNull(service.getCacheAttStatisticQueryParam(view, StaCombinationTerminal.PC));
        assertEquals("未配置假勤自助方案，请联系管理员。", lastError());

        // a charge whose effdt is the query day itself counts
        charge(yesterday());
        List<Long> orgs = new ArrayList<>();
        Map<Long, List<Map<String, Object>>> byOrg = new HashMap<>();
        service.collectAdminOrgIdByPersonIdPlusMap(view, orgs, byOrg);
        assertEquals(Collections.singletonList(300L), orgs);
        assertEquals(Collections.singleton(300L), byOrg.keySet());
    }

    @Test
    public void filesAPluginDropsAreLeftOutOfTheReturnedMap() {
        // The plugin is registered under the extension interface name and removes the version of
        // boid 901 before the map is built.
        HRPlugInProxyFactory.register("kd.sdk.wtc.wtss.business.teamhome.AttStatisticQueryExtPlugin", new AttStatisticQueryExtPlugin() {
            @Override
            public void beforeAttStatistic(BeforeQueryAttStatisticEvent event) {
                event.getAttFileVersions().removeIf(version -> version.getBoId() == 901L);
            }
        });
        AttStatisticQueryParam param = new AttStatisticQueryParam();
        param.setAffiliateAdminOrgId(300L);
        param.setQueryDate(yesterday());
        // The filtered map is both returned and set on the param.
        Map<Long, Long> files = AttStatisticsServiceHelper.getInstance().getAndSetStaticsFileBoIdMap(param);
        assertEquals(Collections.singletonMap(900L, 1L), files);
        assertEquals(files, param.getAttFileMap());
    }

    @Test
    public void datePickersGetTheirLimits() {
        DateEdit day = view.addControl("daydate", new DateEdit("daydate"));
        DateEdit period = view.addControl("perioddate", new DateEdit("perioddate"));
        // The given day becomes the day picker maximum.
        TeamHomeServiceHelper.getInstance().setDateEditRange(d("2024-05-06"), view, "daydate", "perioddate");
        assertEquals(d("2024-05-06"), day.getMaxDate());
        assertTrue(day.getMinDate().before(WTCDateUtils.getBeforeDate(new Date())));
        // the earliest start of the user's own files
        assertEquals(d("2020-06-01"), period.getMinDate());
        // The "changeyear" model value is set to the period picker maximum.
        assertEquals(period.getMaxDate(), view.getModel().getValue("changeyear"));

        // With no person for the user, an error is shown and the view is closed; the max date is
        // null here.
        MemoryStore.delete("hrpi_person", 1000L);
        TeamHomeServiceHelper.getInstance().setDateEditRange(null, view, "daydate", "perioddate");
        assertEquals("用户账号异常，请联系管理员。", lastError());
        assertTrue(view.isClosed());
    }
}
