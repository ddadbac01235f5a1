/*
 * Checks the team KPI targets, each chosen by a fixed KPI id, over one day (DAY) for four files of
 * org 300. Every file has a PD_AT_1010 record, and only file 900 also has a PD_EX_1030_S record.
 * File 900 also has a two-segment shift and two punches, so its early arrival and late leaving can
 * be worked out in milliseconds. The tests follow these values through the raw target services,
 * the daily card and ranking of a rule's config, and the detail dialog that TeamHomeServiceHelper
 * builds.
 */
package kd.wtc.wtss.business.attstatistics;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.store.MemoryStore;
import kd.bos.util.Pair;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.business.attstatistics.impl.LackCardTargetQueryImpl;
import kd.wtc.wtss.business.attstatistics.impl.TeamAttDailyStatisticsServiceImpl;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/** The team KPI targets (missed-punch rate, earliest arrival, latest leaving) and their detail dialog. */
public class AttStatisticsTargetServiceHelperTest {

    /**
     * Fixed KPI ids. Each one selects a target query service; 123 in the last test is an id that
     * selects none.
     */
    static final long LACK = 1771685876779200512L;
    static final long LATE = 1771696297393269760L;
    static final long EARLY = 1771695967226047488L;
    static final Date DAY = WTCDateUtils.str2Date("2024-05-06", "yyyy-MM-dd");
    private final AttStatisticsTargetServiceHelper helper = AttStatisticsTargetServiceHelper.getInstance();
    private final TeamHomeServiceHelper team = TeamHomeServiceHelper.getInstance();
    private final AttStatisticQueryParam param = new AttStatisticQueryParam();

    /**
     * Every record is on DAY.
     */
    private static void record(long file, long item, int value) {
        save("wtte_dayrecord", 0L, "attfile", file, "recorddate", DAY, "attitem", item, "value", value);
    }

    private static DynamicObject kpiSource(long id, long kpi) {
        // showdimen "1", valtakmethod "2" and the KPI id. The name "KPI" plus the id, such as
        // KPI7202, becomes the dialog caption.
        return save("wtp_dailystasource", id, "name", "KPI" + id, "showdimen", "1", "valtakmethod", "2", "teamhomekpi", kpi);
    }

    @Before
    public void seed() {
        Rows.reset();
        // For p from 1 to 4, this makes file 9899+p with boid 899+p for person p, named "P"+p with
        // number "00"+p. Each file gets a PD_AT_1010 record, and the param maps the boid to the
        // person.
        for (long p = 1; p <= 4; p++) {
            save("wtp_attfilebase", 9899L + p, "boid", 899L + p, "affiliateadminorg", 300L, "attperson",
                    save("hrpi_person", p, "name", "P" + p, "number", "00" + p));
            record(899L + p, PreDataAttItem.PD_AT_1010, 28800);
            param.getAttFileMap().put(899L + p, p);
        }
        // One of four files has this item, which gives the 25 % rate.
        record(900L, PreDataAttItem.PD_EX_1030_S, 1);
        // Segments 09:00-12:00 and 13:00-18:00. The detail shows the first start and the last end,
        // 09:00 and 18:00.
        DynamicObject shift = row("wts_shift", 60L, "name", "Day");
        entry(shift, "entryentity", "starttime", "09:00", "endtime", "12:00");
        entry(shift, "entryentity", "starttime", "13:00", "endtime", "18:00");
        MemoryStore.save(shift);
        save("wts_schedule", 61L, "attfile", 900L, "scheduledate", DAY, "shift", 60L);
        // The 08:45:30 punch is 14 min 30 s before 09:00, which is 870000 ms. The 18:30:00 punch
        // is 30 min after 18:00, which is 1800000 ms.
        save("wtpm_signcard", 62L, "attfile", 900L, "signtime", WTCDateUtils.str2Date("2024-05-06 08:45:30", "yyyy-MM-dd HH:mm:ss"));
        save("wtpm_signcard", 63L, "attfile", 900L, "signtime", WTCDateUtils.str2Date("2024-05-06 18:30:00", "yyyy-MM-dd HH:mm:ss"));
        param.setQueryDate(DAY);
        param.setAffiliateAdminOrgId(300L);
        param.setStaTypeEnum(StaTypeEnum.DAILY);
    }

    @Test
    public void missedPunchRateAndItsChart() {
        assertEquals(new Pair<>("25", "%"), LackCardTargetQueryImpl.getInstance().getTargetStatisticsData(param, LACK));
        // The chart value is 1 for a file with the item and 0 for a file without it.
        Map<Long, Double> chart = helper.getAttTargetQueryService(LACK).getTargetChartData(param, LACK);
        assertEquals(Double.valueOf(1), chart.get(900L));
        assertEquals(Double.valueOf(0), chart.get(903L));

        Map<Long, Map<Long, Double>> values = new HashMap<>();
        values.put(900L, new HashMap<>());
        values.get(900L).put(PreDataAttItem.PD_EX_1030_S, 1D);
        // Without PD_AT_1010 in the values, the result is ("0", ""). Once file 900 has it, the
        // rate is 1 of 1, given with three decimals as "100.000".
        assertEquals(new Pair<>("0", ""), helper.getLackCardTarget(values, param.thenAttFileSet()));
        values.get(900L).put(PreDataAttItem.PD_AT_1010, 1D);
        assertEquals(new Pair<>("100.000", "%"), helper.getLackCardTarget(values, param.thenAttFileSet()));
    }

    @Test
    public void kpiSourcesFeedTheDailyCardAndRanking() {
        DynamicObject config = row("wtp_dailystaconfig", 70L);
        // Terminal "2" puts both entries on both terminals, so the MOBILE view reads them.
        entry(config, "entryentity", "stasource", kpiSource(7201L, LACK), "display", true, "terminal", "2");
        entry(config, "rankentryentity", "rankstasource", kpiSource(7202L, EARLY), "rankdisplay", true, "rankterminal", "2");
        MemoryStore.save(config);
        save("wtp_mobilerule", 21L, "dailystaconfig", config);
        param.setPersonId(1000L);
        param.setRuleId(21L);
        param.setStaCombinationTerminal(StaCombinationTerminal.MOBILE);
        AttDataSourceModel card = TeamAttDailyStatisticsServiceImpl.getInstance().getAttStatisticsData(param).get(0);
        // The card value is the rate with the unit appended.
        assertEquals("25%", card.getAttDataSourceValue());
        assertEquals("%", card.getUnit());

        // Switching the layout makes the same call read the rank entry.
        param.setStaCombinationConfProEnum(StaCombinationConfProEnum.ATT_RANK);
        AttDataSourceModel rank = TeamAttDailyStatisticsServiceImpl.getInstance().getAttRankOrChartData(param).get(0);
        assertEquals("2", rank.getValTakeMethod());
        // early arrival in ms
        assertEquals("870000", rank.getAttDataSourceValue());
        // P1 is the person of file 900, the only file with punches.
        assertEquals("P1", rank.getAttDataSourceDetails().get(0).getPersonName());
    }

    @Test
    public void earlyLateAndMissedDetailsAndTheDialog() {
        assertEquals(Double.valueOf(1800000), helper.getLatestOffWorkTargetData(DAY, param.thenAttFileSet()).get(900L));

        kpiSource(7202L, EARLY);
        // The clicked source id set here is what getDynamicObjectByChickSourceId looks up.
        param.setChickSourceId(7202L);
        DynamicObject source = team.getDynamicObjectByChickSourceId(param);
        FormShowParameter dialog = team.getTargetInfoDiaLogParameter(param, source);
        assertEquals("wtss_targetinfodialog", dialog.getFormId());
        assertEquals("KPI7202", dialog.getCaption());
        String table = (String) dialog.getCustomParam("target_info_key");
        // The dialog table is JSON text; 870000 ms shows as 14 min 30 s, together with the shift
        // name.
        assertTrue(table, table.contains("\"earlyduration\":\"14分30秒\"") && table.contains("\"shift\":\"Day\""));

        // showdimen other than "1" lists everybody, latest-by-value first, then by number descending
        Map<String, List<Map<String, String>>> early = helper.getAttTargetQueryService(EARLY).getDetailMap(param,
                row("wtp_dailystasource", 1L, "showdimen", "2"));
        List<Map<String, String>> body = early.get("body");
        assertEquals(4, body.size());
        assertEquals("001", body.get(0).get("number"));
        assertEquals("004", body.get(1).get("number"));
        assertEquals("-", body.get(1).get("signcardtime"));

        Map<String, String> late = helper.getAttTargetQueryService(LATE).getDetailMap(param, source).get("body").get(0);
        // The 1800000 ms of late leaving, shown in minutes.
        assertEquals("30分", late.get("latestduration"));
        Map<String, String> lack = helper.getAttTargetQueryService(LACK).getDetailMap(param, source).get("body").get(0);
        // The missed-punch value is the double 1.0 as text.
        assertEquals("1.0", lack.get("lackcardvalue"));
        assertEquals("09:00-18:00", lack.get("shiftstartdate") + "-" + lack.get("shiftenddate"));
    }

    @Test
    public void unknownKpiHasNoServiceAndTheDialogNoTable() {
        assertNull(helper.getAttTargetQueryService(123L));
        FormShowParameter dialog = team.getTargetInfoDiaLogParameter(param, kpiSource(7203L, 123L));
        assertEquals("wtss_targetinfodialog", dialog.getFormId());
        // KPI 123 selects no service, so the dialog keeps its form id but gets no table.
        assertNull(dialog.getCustomParam("target_info_key"));
        // JUnit builds a fresh param for each test, and no clicked source id is set here, so the
        // lookup finds nothing.
        assertNull(team.getDynamicObjectByChickSourceId(param));
    }
}
