/*
 * Tests how the quota statistic service fills a form view's quota cards for one person and builds
 * a team quota query. Every test starts from seed, which stores two quota sources, a config that
 * shows only the annual one, a staff rule reached through scheme 10, and three quota lines for
 * PERSON. Each test then calls the service and checks the view's entry rows, tab visibility, page
 * cache, error notifications or the returned DTO. The day helper parses every date used in the
 * seeds and calls.
 */
package kd.wtc.wtss.business.servicehelper.common;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtp.common.model.teamhome.TeamQuotaIndexQueryDto;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryConfigDetailService;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;

/** Personal quota cards and team quota statistics. */
public class QuotaStatisticIndexServiceTest {

    /**
     * Attendance person id used by the quota lines, the saved user layout and every personal call.
     */
    private static final long PERSON = 5L;

    private final QuotaStatisticIndexService service = QuotaStatisticIndexService.getInstance();

    /**
     * Rebuilt in seed for each test, so a test's rows and notifications never carry over to the
     * next one.
     */
    private FormView view;

    @Before
    public void seed() {
        Rows.reset();
        DynamicObject annual = row("wtp_quotasource", 801L, "name", "Annual leave", "unit", "1");
        entry(annual, "entryentity", "attitem", row("wtbd_attitem", 901L, "name", "AL"));
        MemoryStore.save(annual);
        DynamicObject sick = row("wtp_quotasource", 802L, "name", "Sick leave", "unit", "2");
        entry(sick, "entryentity", "attitem", row("wtbd_attitem", 902L, "name", "SL"));
        MemoryStore.save(sick);
        // Entry order matters here: annual (display true) comes before sick (display false). A
        // terminal "0" call is expected to yield one card, for 801 only.
        DynamicObject config = row("wtp_quotaconfig", 80L);
        entry(config, "entryentity", "quotasource", annual, "display", true, "terminal", "2");
        entry(config, "entryentity", "quotasource", sick, "display", false, "terminal", "0");
        MemoryStore.save(config);
        // The chain the service reads is scheme 10 to staff rule 20 in workspace "A" to config 80.
        DynamicObject rule = save("wtp_mobilerule", 20L, "workspace", "A", "quotaconfig", config);
        save("wtp_mobilescheme", 10L, "staffmobilerule", rule);
        save("wtp_qtlinedetail", 11L, "attperson", PERSON, "attfile", 900L, "attitem", 901L,
                "startdate", day("2024-01-01"), "enddate", day("2024-12-31"), "value", new BigDecimal("2.5"));
        save("wtp_qtlinedetail", 12L, "attperson", PERSON, "attfile", 900L, "attitem", 901L,
                "startdate", day("2024-03-01"), "enddate", day("2024-12-31"), "value", new BigDecimal("3.005"));
        // a line of another year does not count
        save("wtp_qtlinedetail", 13L, "attperson", PERSON, "attfile", 900L, "attitem", 901L,
                "startdate", day("2023-01-01"), "enddate", day("2023-12-31"), "value", new BigDecimal("9"));
        // The view declares the quota entry with its value, name and source id fields and starts
        // with one blank row that the service must replace.
        view = new FormView();
        view.getModel().declareEntry("qtentryentitycount", "datasouvalueqt", "datasounameqt", "quotasourceid");
        view.getModel().createNewEntryRow("qtentryentitycount");
    }

    @Test
    public void personalQuotaCardsSumTheYearsLines() {
        service.setQuotaDetail(10L, PERSON, day("2024-05-06"), view, "0");
        assertEquals(Boolean.TRUE, view.getVisible("qttabpage"));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("qtentryentitycount");
        assertEquals(1, rows.size());
        assertEquals("5.51", rows.get(0).getString("datasouvalueqt"));
        assertEquals(801L, rows.get(0).getLong("quotasourceid"));
        // The card name is the source name followed by a unit suffix in parentheses, taken from
        // unit "1".
        assertEquals("Annual leave(天)", rows.get(0).getString("datasounameqt"));
        assertEquals("[11,12]", view.getPageCache().get("801"));
    }

    @Test
    public void personalQuotaCardsByTheEmployeesFiles() {
        // Maps employee 70 to attendance file 900, the file every quota line belongs to.
        save("wtp_attfilebase", 9001L, "boid", 900L, "employee", 70L, "attperson", PERSON,
                "startdate", day("2024-01-01"), "enddate", day("2024-12-31"));
        service.setQuotaDetail(10L, PERSON, day("2024-05-06"), view, "0", 70L);
        assertEquals("5.51", view.getModel().getEntryEntity("qtentryentitycount").get(0).getString("datasouvalueqt"));
        assertTrue(view.getErrorNotifications().isEmpty());
        // an employee without a file in that year: the error is shown and the card reads 0
        service.setQuotaDetail(10L, PERSON, day("2024-05-06"), view, "0", 71L);
        assertEquals(1, view.getErrorNotifications().size());
        assertEquals("0", view.getModel().getEntryEntity("qtentryentitycount").get(0).getString("datasouvalueqt"));
    }

    @Test
    public void noSchemeOnlyClearsTheEntry() {
        // Scheme 0 has no rule: the entry ends empty and the tab visibility is never set, so it
        // reads null.
        service.setQuotaDetail(0L, PERSON, day("2024-05-06"), view, "0");
        assertTrue(view.getModel().getEntryEntity("qtentryentitycount").isEmpty());
        assertNull(view.getVisible("qttabpage"));
        // a rule without shown quota sources for the terminal hides the tab
        MemoryStore.save(row("wtp_mobilerule", 20L, "workspace", "A"));
        service.setQuotaDetail(10L, PERSON, day("2024-05-06"), view, "0");
        assertEquals(Boolean.FALSE, view.getVisible("qttabpage"));
    }

    @Test
    public void savedUserLayoutOrdersTheQuotaCards() {
        // The saved layout lists 802 before 801, and both calls return that order even though sick
        // leave has display false in config 80.
        save("wtp_sumconfdetail", 1L, "user", PERSON, "scene", "2", "teamstatype", "3", "persumconfig", 80L,
                "sourcejsonstr", "[802,801]");
        Map<String, Object> sources = SchemaServiceHelper.getInstance().getQTDataSourceByScheme(10L, "A", PERSON, "0");
        assertEquals(Arrays.asList(802L, 801L), sources.get("querySourceIds"));
        // queryQT returns a map; its "show" value is cast to the detail list without a check.
        List<SummaryConfDetail> show = (List<SummaryConfDetail>) SummaryConfigDetailService.getInstance()
                .queryQT(PERSON, "A", 80L, 2).get("show");
        assertEquals(Arrays.asList(802L, 801L), show.stream().map(SummaryConfDetail::getSourceId).collect(Collectors.toList()));
    }

    @Test
    public void teamQuotaQueryTakesThePageAndTheTerminalsItems() {
        // Team config 81: 801 on terminal "1", 802 on terminal "0". A terminal "1" query keeps
        // only 801, so the index map holds 801 with its item 901.
        DynamicObject teamConfig = row("wtp_quotaconfig", 81L);
        entry(teamConfig, "entryentity", "quotasource", MemoryStore.get("wtp_quotasource", 801L), "terminal", "1");
        entry(teamConfig, "entryentity", "quotasource", MemoryStore.get("wtp_quotasource", 802L), "terminal", "0");
        MemoryStore.save(teamConfig);
        save("wtp_mobilerule", 21L, "workspace", "B", "quotaconfig", teamConfig);
        // Of persons 1 to 45, only person 41 has a file in admin org 300, so only 41 appears in
        // the info map.
        save("wtp_attfilebase", 9041L, "boid", 941L, "attperson", 41L, "name", "Ann", "number", "E41",
                "affiliateadminorg", 300L, "position", row("hbpm_position", 1L, "name", "Clerk"),
                "startdate", day("2024-01-01"), "enddate", day("2024-12-31"));
        // Service length 3.45 is expected to appear rounded to one decimal, 3.5, inside the age
        // text.
        save("hrpi_perserlen", 1L, "person", 41L, "servicelength", new BigDecimal("3.45"),
                "startdate", day("2000-01-01"), "enddate", day("2999-12-31"));
        List<Long> persons = new ArrayList<>();
        for (long id = 1; id <= 45; id++) {
            persons.add(id);
        }
        // Page numbers count from 0: with a page size of 20, page 2 starts at index 40 and yields
        // persons 41 to 45. Page 3 would start at index 60, past the 45 ids, and throws.
        TeamQuotaIndexQueryDto dto = service.getTeamQuotaIndexQueryDto(21L, day("2024-01-01"), day("2024-12-31"),
                persons, 2, 20, "1", 300L);
        assertEquals(Arrays.asList(41L, 42L, 43L, 44L, 45L), dto.getPersonIdList());
        assertEquals(Collections.singleton(41L), dto.getPersonInfoMap().keySet());
        assertEquals("Ann", dto.getPersonInfoMap().get(41L).getPersonName());
        assertEquals("司龄3.5年", dto.getPersonInfoMap().get(41L).getCmpAge());
        assertEquals("Clerk", dto.getPersonInfoMap().get(41L).getPosition());
        assertEquals(Collections.singletonMap(801L, Collections.singletonList(901L)), dto.getIndexIdAndAttItemIdListMap());
        // a page that starts beyond the list fails
        assertThrows(IllegalArgumentException.class, () -> service.getTeamQuotaIndexQueryDto(21L, day("2024-01-01"),
                day("2024-12-31"), persons, 3, 20, "1", 300L));
    }

    /**
     * A new formatter is made on each call; a parse failure is rethrown unchecked with the text as
     * its message.
     */
    private static Date day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
