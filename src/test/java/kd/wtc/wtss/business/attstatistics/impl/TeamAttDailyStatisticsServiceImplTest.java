/*
 * Tests the team statistics services against the in-memory store. seed calls Rows.reset, then
 * saves two team files in org 300 (boid 900 for person 1, boid 901 for person 2). It also saves a
 * daily statistics config of three sources, each tagged with a terminal, plus mobile rule 21
 * pointing at that config and day records for items 501 and 502. Each test builds a query with
 * param() and passes it to the form service, the daily or period service, or the mobile home
 * business. It then checks card ids and order, rounded values, units, detail rows and page-cache
 * keys.
 */
package kd.wtc.wtss.business.attstatistics.impl;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.business.attstatistics.AttStatisticsFormService;
import kd.wtc.wtss.business.servicehelper.mobile.MobileTeamHomeBusiness;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryTeamConfigDetailService;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.dto.mobilehome.AttendanceDataModel;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/** Team daily and period statistics (cards, ranking, person detail, arrival board) and the detail grid. */
public class TeamAttDailyStatisticsServiceImplTest {

    /**
     * The one record date: every day record saved by record() and every query built by param()
     * uses it.
     */
    private static final Date DAY = WTCDateUtils.str2Date("2024-05-06", "yyyy-MM-dd");
    private final AttStatisticsFormService form = AttStatisticsFormService.getInstance();
    private final TeamAttDailyStatisticsServiceImpl daily = TeamAttDailyStatisticsServiceImpl.getInstance();
    /**
     * JUnit creates a new test instance per test, so each test gets its own view with an empty
     * page cache.
     */
    private final FormView view = new FormView(new FormShowParameter());

    /**
     * Every day record is saved with id 0L and date DAY, keyed only by file boid, attendance item
     * and value.
     */
    private static void record(long file, long item, double value) {
        save("wtte_dayrecord", 0L, "attfile", file, "recorddate", DAY, "attitem", item, "value", value);
    }

    /**
     * Manager 1000 queries rule 21 for org 300 on the mobile terminal. The file map {900→1, 901→2}
     * pairs file boids with person ids, and arrivalBoardAndFileMap reuses it as the expected
     * output of getAttFileMap.
     */
    private static AttStatisticQueryParam param(StaTypeEnum type) {
        AttStatisticQueryParam p = new AttStatisticQueryParam();
        p.setPersonId(1000L);
        p.setRuleId(21L);
        p.setStaTypeEnum(type);
        p.setQueryDate(DAY);
        p.setAttFileMap(new HashMap<>());
        p.getAttFileMap().put(900L, 1L);
        p.getAttFileMap().put(901L, 2L);
        p.setAffiliateAdminOrgId(300L);
        p.setStaCombinationTerminal(StaCombinationTerminal.MOBILE);
        return p;
    }

    /**
     * Saved before return so config entries can reference it. Its single entry row ties the source
     * to one attendance item.
     */
    private static DynamicObject source(long id, String showdimen, String unit, long item) {
        DynamicObject source = row("wtp_dailystasource", id, "showdimen", showdimen, "unit", unit, "valtakmethod", "1");
        entry(source, "entryentity", "attitem", item);
        return MemoryStore.save(source);
    }

    private static List<Long> ids(List<AttDataSourceModel> cards) {
        return cards.stream().map(AttDataSourceModel::getAttDataSourceId).collect(Collectors.toList());
    }

    @Before
    public void seed() {
        Rows.reset();
        // team files 900 (person 1) and 901 (person 2) in org 300
        for (long p = 1; p <= 2; p++) {
            save("wtp_attfilebase", 9899L + p, "boid", 899L + p, "affiliateadminorg", 300L, "attperson",
                    save("hrpi_person", p, "name", "P" + p, "number", "00" + p));
        }
        // Source 7001 counts on item 501 with no unit. Its expected card, "1" in unit "人", matches
        // the one person whose 501 value is nonzero (1.0 against 0.0).
        DynamicObject persons = source(7001L, "1", null, 501L);
        DynamicObject config = row("wtp_dailystaconfig", 70L);
        // The terminal codes decide which cards each query sees. Mobile gets 7001 ("2") and 7002
        // ("1"), and PC gets 7001 ("2") and 7003 ("0"), so "2" serves both terminals.
        entry(config, "entryentity", "stasource", persons, "display", true, "terminal", "2");
        entry(config, "entryentity", "stasource", source(7002L, "2", "2", 502L), "display", true, "terminal", "1");
        entry(config, "entryentity", "stasource", source(7003L, "3", null, 502L), "display", true, "terminal", "0");
        // Ranking reuses the person-count source, so the rank model's value matches the 7001 card.
        entry(config, "rankentryentity", "rankstasource", persons, "rankdisplay", true, "rankterminal", "2");
        MemoryStore.save(config);
        // Rule id 21 matches param's ruleId, which is how the services reach this config.
        save("wtp_mobilerule", 21L, "dailystaconfig", config);
        record(900L, 501L, 1.0);
        record(901L, 501L, 0.0);
        // Item 502 sums to 1.23456 + 2.0 = 3.23456, and the cards show this as "3.235", rounded to
        // three places.
        record(900L, 502L, 1.23456);
        record(901L, 502L, 2.0);
    }

    @Test
    public void cardsOfTheTerminalInTheSavedOrderAreCached() {
        List<AttDataSourceModel> cards = form.getDayOrPeriodStatisticData(param(StaTypeEnum.DAILY), view);
        assertEquals(Arrays.asList(7001L, 7002L), ids(cards));
        assertEquals(Arrays.asList("1", "人", "3.235", "小时"), Arrays.asList(cards.get(0).getAttDataSourceValue(),
                cards.get(0).getUnit(), cards.get(1).getAttDataSourceValue(), cards.get(1).getUnit()));
        // The daily query leaves its result in the view's page cache under this key.
        assertNotNull(view.getPageCache().get("cache_id_daystatistic"));

        AttStatisticQueryParam pc = param(StaTypeEnum.DAILY);
        pc.setStaCombinationTerminal(StaCombinationTerminal.PC);
        List<AttDataSourceModel> pcCards = daily.getAttStatisticsData(pc);
        assertEquals(Arrays.asList(7001L, 7003L), ids(pcCards));
        // Source 7003 has showdimen "3" and no unit, and its card comes back in "次".
        assertEquals("次", pcCards.get(1).getUnit());
        // the manager's saved PC choice (scene "2") decides the cards
        SummaryTeamConfigDetailService.getInstance().update(1000L, 10L, 21L, pcCards.subList(1, 2), "1", "1", "2",
                new HashMap<>());
        // The saved list holds only 7003, so it replaces the two configured PC cards instead of
        // adding to them.
        assertEquals(Collections.singletonList(7003L), ids(daily.getAttStatisticsData(pc)));
    }

    @Test
    public void rankingGivesEachPersonsValueInOrderCutToTheCount() {
        AttStatisticQueryParam p = param(StaTypeEnum.DAILY);
        p.setStaCombinationConfProEnum(StaCombinationConfProEnum.ATT_RANK);
        // The first rank model belongs to the person-count source, so its value is "1" again.
        AttDataSourceModel rank = daily.getAttRankOrChartData(p).get(0);
        assertEquals("1", rank.getAttDataSourceValue());
        List<AttDataSourceDetailsModel> details = rank.getAttDataSourceDetails();
        assertEquals(Arrays.asList("P1", "P2"), details.stream().map(AttDataSourceDetailsModel::getPersonName)
                .collect(Collectors.toList()));
        assertEquals(900L, details.get(0).getBoId());

        p.setChickSourceId(7002L);
        // With 7002 chosen and 1 as the second argument, one detail comes back. It is person 002,
        // whose 2.0 exceeds person 001's 1.23456, while the model value stays the team total
        // "3.235".
        AttDataSourceModel one = daily.getAttStatisticsPersonDetailData(p, 1);
        assertEquals("3.235", one.getAttDataSourceValue());
        assertEquals(1, one.getAttDataSourceDetails().size());
        assertEquals("002", one.getAttDataSourceDetails().get(0).getPersonNumber());
    }

    @Test
    public void arrivalBoardAndFileMap() {
        // Both files carry PD_AT_1010 and only 900 carries PD_OR_1100_S. The board expects 2
        // should and 1 actual, and file 902, which has no records, counts in neither.
        record(900L, PreDataAttItem.PD_OR_1100_S, 2);
        record(900L, PreDataAttItem.PD_AT_1010, 28800);
        record(901L, PreDataAttItem.PD_AT_1010, 28800);
        AttendanceDataModel board = form.getAttendanceDataModel(DAY, new HashSet<>(Arrays.asList(900L, 901L, 902L)));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(board.getValueActual(), board.getValueShould()));
        // A null date gives a board whose should-count is null.
        assertNull(form.getAttendanceDataModel(null, Collections.singleton(900L)).getValueShould());

        List<DynamicObject> files = MemoryStore.query("wtp_attfilebase", null, null);
        // Built from the saved file rows, the map reproduces param's {900→1, 901→2}. An empty list
        // gives null rather than an empty map.
        assertEquals(param(null).getAttFileMap(), MobileTeamHomeBusiness.getInstance().getAttFileMap(files));
        assertNull(MobileTeamHomeBusiness.getInstance().getAttFileMap(Collections.emptyList()));
    }

    @Test
    public void ruleWithoutDailyConfigFailsAndAnotherTypeShowsZero() {
        // The daily service given a PERIOD query still returns a card, with value "0".
        assertEquals("0", daily.getAttStatisticsData(param(StaTypeEnum.PERIOD)).get(0).getAttDataSourceValue());
        // Re-saving rule 21 without dailystaconfig leaves the daily query with no sources, and the
        // form service rejects it with this message.
        save("wtp_mobilerule", 21L);
        try {
            form.getDayOrPeriodStatisticData(param(StaTypeEnum.DAILY), view);
            fail();
        } catch (KDBizException e) {
            assertEquals("假勤自助方案的自助规则下的数据源不能为空，请在工时假勤规则-假勤自助方案重新设置后再试。", e.getMessage());
        }
    }

    @Test
    public void periodCardRankingAndPersonDetailFromPeriodValues() {
        DynamicObject source = row("wtp_perstasource", 7101L, "showdimen", "2", "unit", "2", "valtakmethod", "1");
        entry(source, "entryentity", "attitem", 601L);
        MemoryStore.save(source);
        DynamicObject config = row("wtp_perstaconfig", 71L);
        entry(config, "entryentity", "stasource", source, "display", true, "terminal", "2");
        entry(config, "rankentryentity", "rankstasource", source, "rankdisplay", true, "rankterminal", "2");
        save("wtp_mobilerule", 21L, "perstaconfig", MemoryStore.save(config));
        // File 900 has two period records for item 601. Only entry 5001 is queried below, so the
        // card shows 7.5, not 7.5 + 2 = 9.5.
        save("wtte_periodrecord", 1L, "attfile", 900L, "periodentry", 5001L, "attitem", 601L, "value", 7.5);
        save("wtte_periodrecord", 2L, "attfile", 900L, "periodentry", 5002L, "attitem", 601L, "value", 2);
        AttStatisticQueryParam p = param(StaTypeEnum.PERIOD);
        p.setPeriodEntrySet(Collections.singleton(5001L));
        // 9900 is the row id of file boid 900. Removing 901 from the map leaves person 1 as the
        // only team member.
        p.setFileVidSet(Collections.singleton(9900L));
        p.getAttFileMap().remove(901L);
        p.setQueryStartDate(DAY);
        p.setQueryEndDate(DAY);

        AttDataSourceModel card = form.getDayOrPeriodStatisticData(p, view).get(0);
        assertEquals(Arrays.asList(7101L, "7.5", "小时"), Arrays.asList(card.getAttDataSourceId(),
                card.getAttDataSourceValue(), card.getUnit()));
        // Period results go under a different page-cache key than daily ones.
        assertNotNull(view.getPageCache().get("cache_id_perstatistic"));
        TeamAttPeriodStatisticsServiceImpl period = TeamAttPeriodStatisticsServiceImpl.getInstance();
        p.setStaCombinationConfProEnum(StaCombinationConfProEnum.ATT_RANK);
        AttDataSourceModel rank = period.getAttRankOrChartData(p).get(0);
        assertEquals("7.5", rank.getAttDataSourceValue());
        assertEquals("P1", rank.getAttDataSourceDetails().get(0).getPersonName());
        p.setChickSourceId(7101L);
        // With 0 as the second argument the detail list is still not empty, and its first row
        // carries the raw 7.5 as a number.
        assertEquals(7.5, period.getAttStatisticsPersonDetailData(p, 0).getAttDataSourceDetails().get(0).getStaValue(), 0);
        p.setStaTypeEnum(StaTypeEnum.DAILY);
        // The period service answering a DAILY query gives "0", mirroring the daily service's
        // PERIOD case.
        assertEquals("0", period.getAttStatisticsData(p).get(0).getAttDataSourceValue());
    }

    @Test
    public void detailGridGetsOneRowPerPersonAndTheDateCaptionFollowsTheType() {
        view.getModel().declareEntry("entryentity", "detailname", "attdate", "detailvalue");
        AttDataSourceDetailsModel a = new AttDataSourceDetailsModel();
        a.setPersonName("P1");
        a.setStaValue(1.23456);
        AttDataSourceDetailsModel b = new AttDataSourceDetailsModel();
        b.setStaValue(100);
        // The second call's empty list leaves the first call's two rows in place. Values print as
        // 1.23456 → "1.235" and 100 → "100", with no trailing zeros.
        form.fillEntityDetail(view.getModel(), view, "entryentity", "小时", "2024-05-06", Arrays.asList(a, b));
        form.fillEntityDetail(view.getModel(), view, "entryentity", "小时", "2024-05-07", Collections.emptyList());
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList("P1", "1.235", "100", "2024-05-06"), Arrays.asList(rows.get(0).getString("detailname"),
                rows.get(0).getString("detailvalue"), rows.get(1).getString("detailvalue"), rows.get(1).getString("attdate")));
        // Two fill calls still record a single update of the grid.
        assertEquals(Collections.singletonList("entryentity"), view.getUpdatedViews());

        FieldEdit date = view.addControl("entryentity", new EntryGrid()).addFieldEdit(new FieldEdit("attdate"));
        // The caption of the grid's attdate field follows the type: period gives the month
        // caption, daily the date caption.
        form.fieldNameSet(StaTypeEnum.PERIOD, "entryentity", view);
        assertEquals("考勤月份", date.getCaption().toString());
        form.fieldNameSet(StaTypeEnum.DAILY, "entryentity", view);
        assertEquals("考勤日期", date.getCaption().toString());
        // A grid key with no control on the view returns without throwing.
        form.fieldNameSet(StaTypeEnum.DAILY, "nogrid", view);
    }
}
