/*
 * Tests how the scheme helper chooses the daily-detail sources of a scheme's rule and fills in
 * their attendance-item values for each date. seed stores items 501 and 502, source 41
 * (busclassify "2") holding both, a config that shows it on terminal "2", rule 20 in workspace "A"
 * as the staff rule of scheme 10, and two day records for file 900 on 2024-05-06. Tests add config
 * entries, saved user layouts or other schemes, then check the showList, unshowList and
 * querySourceIds maps, the per-date DailySource lists, and the failures for a workspace mismatch,
 * a missing file or a bad remote id. The private helpers build sources, remote records and file
 * periods, and flatten results into id lists or "item=value" strings.
 */
package kd.wtc.wtss.business.servicehelper.common;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.common.dto.DailySource;

/** The daily-detail sources of a scheme and their values per date. */
public class SchemaServiceHelperDailyDetailTest {

    private final SchemaServiceHelper helper = SchemaServiceHelper.getInstance();
    /**
     * Kept so later tests can build more sources that reuse item 501.
     */
    private DynamicObject item501;
    /**
     * Kept so a test can also attach the same workspace "A" rule as another scheme's team rule.
     */
    private DynamicObject rule;

    @Before
    public void seed() {
        Rows.reset();
        item501 = save("wtbd_attitem", 501L, "name", "Late");
        DynamicObject item502 = save("wtbd_attitem", 502L, "name", "Early");
        DynamicObject s41 = source(41L, "2", item501, item502);
        DynamicObject config = row("wtp_dailydetconfig", 50L);
        entry(config, "entryentity", "dailydetsource", s41, "display", true, "adjustment", false, "terminal", "2");
        MemoryStore.save(config);
        rule = save("wtp_mobilerule", 20L, "workspace", "A", "dailydetconfig", config);
        save("wtp_mobilescheme", 10L, "staffmobilerule", rule);
        // Values 1.5 and 0.5 for items 501 and 502 are the ones that come back under source 41 for
        // this date.
        save("wtte_dayrecord", 1L, "attfile", 900L, "recorddate", day("2024-05-06"), "attitem", 501L, "value", 1.5);
        save("wtte_dayrecord", 2L, "attfile", 900L, "recorddate", day("2024-05-06"), "attitem", 502L, "value", 0.5);
    }

    @Test
    public void sourcesOfTheSchemeAndTheirValuesPerDate() {
        // The arguments are scheme, workspace, user 7 and scene; here the scene is 1.
        Map<String, Object> sources = helper.getDataSourcesByScheme(10L, "A", 7L, 1);
        assertEquals(Collections.singletonList(41L), ids(sources.get("showList")));
        assertTrue(((List<?>) sources.get("unshowList")).isEmpty());
        assertEquals(Collections.singletonList(41L), sources.get("querySourceIds"));

        // The file map gives file 900 a one-day period; only dates with values appear as keys.
        Map<String, List<DailySource>> byDate = helper.getPeriodAttItems(10L, "A", 7L, "2024-05-06", "2024-05-06",
                files(900L, "2024-05-06", "2024-05-06"), 2);
        assertEquals(Collections.singleton("2024-05-06"), byDate.keySet());
        assertEquals(Collections.singletonList(41L), ids(byDate.get("2024-05-06")));
        assertEquals("501=1.5,502=0.5", values(byDate.get("2024-05-06").get(0)));
        // a rule without a daily detail config has no sources
        save("wtp_mobilerule", 20L, "workspace", "A");
        assertTrue(((List<?>) helper.getDataSourcesByScheme(10L, "A", 7L, 1).get("showList")).isEmpty());
    }

    @Test
    public void savedDayConfigOrdersTheSourcesAndBusClassifyOneIsDropped() {
        DynamicObject config = MemoryStore.get("wtp_dailydetconfig", 50L);
        // Added entries: 42 hidden on "2", 43 shown on "0", 44 of busclassify "1" on "2", and 45
        // shown on "1".
        entry(config, "entryentity", "dailydetsource", source(42L, "2", item501), "display", false, "terminal", "2");
        entry(config, "entryentity", "dailydetsource", source(43L, "2", item501), "display", true, "terminal", "0");
        entry(config, "entryentity", "dailydetsource", source(44L, "1", item501), "display", true, "terminal", "2");
        entry(config, "entryentity", "dailydetsource", source(45L, "2", item501), "display", true, "terminal", "1");
        MemoryStore.save(config);
        // back-end flags: a mobile scene keeps terminals 2 and 1; the abnormal source 44 keeps only its id
        Map<String, Object> mobile = helper.getDataSourcesByScheme(10L, "A", 7L, 1);
        assertEquals(Arrays.asList(41L, 45L), ids(mobile.get("showList")));
        assertEquals(Collections.singletonList(42L), ids(mobile.get("unshowList")));
        assertEquals(Arrays.asList(41L, 44L, 45L), mobile.get("querySourceIds"));
        // the user's saved PC day config (read whatever the scene) decides and orders
        DynamicObject saved = save("wtp_sumconfdetail", 5L, "user", 7L, "teamstatype", "1", "scene", "2",
                "homepagetype", "1", "sourcejsonstr", "[43,42,99]");
        Map<String, Object> pc = helper.getDataSourcesByScheme(10L, "A", 7L, 2);
        assertEquals(Arrays.asList(43L, 42L), ids(pc.get("showList")));
        assertEquals(Collections.singletonList(41L), ids(pc.get("unshowList")));
        assertEquals(Arrays.asList(43L, 42L), pc.get("querySourceIds"));
        // saved ids none of which is shown in this scene: the back-end flags decide again
        saved.set("sourcejsonstr", "[43]");
        MemoryStore.save(saved);
        assertEquals(Arrays.asList(41L, 45L), ids(helper.getDataSourcesByScheme(10L, "A", 7L, 1).get("showList")));
    }

    @Test
    public void mobileKeepsSourcesForBothTerminalsAndDropsPcOnlyOnes() {
        DynamicObject config = MemoryStore.get("wtp_dailydetconfig", 50L);
        DynamicObject item503 = save("wtbd_attitem", 503L, "name", "Absent");
        // Source 42 is shown but on terminal "0", with a record of item 503. Scene 1 returns only
        // 41, while scene 2 returns 41 then 42.
        entry(config, "entryentity", "dailydetsource", source(42L, "2", item503), "display", true, "terminal", "0");
        MemoryStore.save(config);
        save("wtte_dayrecord", 3L, "attfile", 900L, "recorddate", day("2024-05-06"), "attitem", 503L, "value", 2);
        Map<Long, Tuple<Date, Date>> files = files(900L, "2024-05-06", "2024-05-06");
        assertEquals(Collections.singletonList(41L),
                ids(helper.getPeriodAttItems(10L, "A", 7L, "2024-05-06", "2024-05-06", files, 1).get("2024-05-06")));
        assertEquals(Arrays.asList(41L, 42L),
                ids(helper.getPeriodAttItems(10L, "A", 7L, "2024-05-06", "2024-05-06", files, 2).get("2024-05-06")));
    }

    @Test
    public void ruleOfAnotherWorkspaceGivesNullAndTheErrorOnTheView() {
        // Scheme 12 uses rule 20 as its team rule. Workspace "B" reads the team rule, whose
        // workspace is "A", so the call returns null and adds one error to the view.
        save("wtp_mobilescheme", 12L, "teammobilerule", rule);
        FormView view = new FormView(new FormShowParameter());
        assertNull(helper.getDataSourcesByScheme(view, 12L, "B", 7L, 1));
        assertEquals(1, view.getErrorNotifications().size());
        assertTrue(view.getErrorNotifications().get(0).startsWith("假勤自助方案的作业空间与假勤自助规则不一致"));
        // The overload without a view returns null too; absent scheme 99 returns null without
        // adding a second error.
        assertNull(helper.getDataSourcesByScheme(12L, "B", 7L, 1));
        assertNull(helper.getDataSourcesByScheme(view, 99L, "A", 7L, 1));
        assertEquals(1, view.getErrorNotifications().size());
    }

    @Test
    public void filesComeFromTheEmployeeWhenNoFileMapIsGiven() {
        // Employee 70 links person 7 to file 900, which is valid through 2024, so a May 2024 range
        // finds it without a file map.
        save("hrpi_employee", 70L, "person", 7L);
        save("wtp_attfilebase", 9001L, "boid", 900L, "employee", 70L, "startdate", day("2024-01-01"),
                "enddate", day("2024-12-31"));
        Map<String, List<DailySource>> byDate = helper.getPeriodAttItemsByScheme(10L, "A", 7L, "2024-05-01", "2024-05-31", 2);
        assertEquals("501=1.5,502=0.5", values(byDate.get("2024-05-06").get(0)));
        try {
            // No file covers 2025, so the call throws a business exception with the no-file
            // message instead of returning an empty map.
            helper.getPeriodAttItemsByScheme(10L, "A", 7L, "2025-05-01", "2025-05-31", 2);
            fail();
        } catch (KDBizException e) {
            assertEquals("已选日期范围内无正常考勤的考勤档案。", e.getMessage());
        }
        try {
            // An empty file map fails with the same message.
            helper.getPeriodAttItems(10L, "A", 7L, "2024-05-06", "2024-05-06", new HashMap<>(), 2);
            fail();
        } catch (KDBizException e) {
            assertEquals("已选日期范围内无正常考勤的考勤档案。", e.getMessage());
        }
    }

    @Test
    public void noConfigGivesAnEmptyMapAndNoSourceOfTheSceneGivesNull() {
        Map<Long, Tuple<Date, Date>> files = files(900L, "2024-05-06", "2024-05-06");
        // Scheme 11's rule 21 has no daily config, so the result is an empty map rather than null.
        save("wtp_mobilescheme", 11L, "staffmobilerule", save("wtp_mobilerule", 21L, "workspace", "A"));
        assertTrue(helper.getPeriodAttItems(11L, "A", 7L, "2024-05-06", "2024-05-06", files, 2).isEmpty());
        // Config 51 holds only source 46 on terminal "1"; a scene 2 call then gets null, as does
        // absent scheme 99.
        DynamicObject config = save("wtp_dailydetconfig", 51L);
        entry(config, "entryentity", "dailydetsource", source(46L, "2", item501), "display", true, "terminal", "1");
        MemoryStore.save(config);
        save("wtp_mobilerule", 21L, "workspace", "A", "dailydetconfig", config);
        assertNull(helper.getPeriodAttItems(11L, "A", 7L, "2024-05-06", "2024-05-06", files, 2));
        assertNull(helper.getPeriodAttItems(99L, "A", 7L, "2024-05-06", "2024-05-06", files, 2));
    }

    @Test
    public void remoteRowsAreGroupedPerDateAndSource() {
        // Source 47 (busclassify "3") holds only 501, so the union of item ids over both sources
        // is 501 and 502.
        DynamicObject[] sources = {MemoryStore.get("wtp_dailydetsource", 41L), source(47L, "3", item501)};
        assertEquals(new java.util.HashSet<>(Arrays.asList(501L, 502L)), helper.getAllAttItemIds(sources));
        Map<String, List<Map<String, String>>> remote = new HashMap<>();
        // Item 503 belongs to no source and is dropped; 2024-05-07 has only 503, so the whole date
        // is dropped. Source 47 receives just 501's value.
        remote.put("2024-05-06", Arrays.asList(rec("501", "1"), rec("502", "2"), rec("503", "9")));
        remote.put("2024-05-07", Collections.singletonList(rec("503", "4")));
        Map<String, List<DailySource>> byDate = helper.setAttItemForHome(sources, remote, 2);
        assertEquals(Collections.singleton("2024-05-06"), byDate.keySet());
        List<DailySource> day = byDate.get("2024-05-06");
        assertEquals(Arrays.asList(41L, 47L), ids(day));
        assertEquals("501=1,502=2", values(day.get(0)));
        assertEquals("501=1", values(day.get(1)));
        // The id "x" is parsed as a number and fails.
        remote.put("2024-05-08", Collections.singletonList(rec("x", "1")));
        try {
            helper.setAttItemForHome(sources, remote, 2);
            fail();
        } catch (NumberFormatException expected) {
            // a non-numeric attitemid from the remote rows is not tolerated
        }
    }

    /**
     * Saves a source named "S" plus its id, with unit "A" and one entry row per given item;
     * returns the saved row.
     */
    private static DynamicObject source(long id, String busclassify, DynamicObject... items) {
        DynamicObject source = row("wtp_dailydetsource", id, "name", "S" + id, "busclassify", busclassify, "unit", "A");
        for (DynamicObject item : items) {
            entry(source, "entryentity", "attitem", item);
        }
        return MemoryStore.save(source);
    }

    /**
     * Builds one remote record with the string keys the grouping reads: attitemid and value.
     */
    private static Map<String, String> rec(String item, String value) {
        Map<String, String> rec = new HashMap<>();
        rec.put("attitemid", item);
        rec.put("value", value);
        return rec;
    }

    /**
     * Maps a single file boid to its start and end dates.
     */
    private static Map<Long, Tuple<Date, Date>> files(long boid, String start, String end) {
        Map<Long, Tuple<Date, Date>> files = new HashMap<>();
        files.put(boid, new Tuple<>(day(start), day(end)));
        return files;
    }

    /**
     * Casts each element to DailySource, so it accepts both showList values and per-date lists.
     */
    private static List<Long> ids(Object sources) {
        return ((List<?>) sources).stream().map(s -> ((DailySource) s).getDatasoureId()).collect(Collectors.toList());
    }

    /**
     * toPlainString keeps values such as 1.5 free of exponent notation, so the expected strings
     * stay stable.
     */
    private static String values(DailySource source) {
        return source.getAttItems().stream().map(i -> i.getAttItemId() + "=" + i.getAttItemValue().toPlainString())
                .collect(Collectors.joining(","));
    }

    /**
     * A parse failure is rethrown unchecked so callers in field setup need no catch.
     */
    private static Date day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
