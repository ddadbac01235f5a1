/*
 * Checks SummaryConfigDetailService, which stores a user's choice of summary cards in
 * "wtp_sumconfdetail" rows keyed by user, scene and team statistics type, and computes each card's
 * value from "wtte_periodrecord" rows. seed() saves config 60 with shown source 601 (datatype "0")
 * and hidden source 602 (datatype "1"), rule 20 in workspace "A", scheme 10, and two records of
 * item 702 in period P1. queryInfo and query return a map whose "show" list holds cards with
 * values, while "otherTimes" and "otherDuration" hold the remaining sources by datatype, as read
 * through cards().
 */
package kd.wtc.wtss.business.servicehelper.summaryconf;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;

/** A user's personal summary-card configuration with the period values. */
public class SummaryConfigDetailServiceTest {

    private final SummaryConfigDetailService service = SummaryConfigDetailService.getInstance();
    /**
     * Kept in a field so a test can add sources and save the config again.
     */
    private DynamicObject config;

    @Before
    public void seed() {
        Rows.reset();
        config = row("wtp_persumconfig", 60L);
        entry(config, "entryentity", "persumsource", source(601L, "Late", "0", "1", 701L), "display", true, "terminal", "2");
        entry(config, "entryentity", "persumsource", source(602L, "OT", "1", "1", 702L), "display", false, "terminal", "2");
        MemoryStore.save(config);
        DynamicObject rule = save("wtp_mobilerule", 20L, "workspace", "A", "persumconfig", config);
        save("wtp_mobilescheme", 10L, "staffmobilerule", rule);
        // Item 702 belongs to source 602, so its period value is 1.5 + 2 = 3.5.
        record(1L, 702L, 1.5);
        record(2L, 702L, 2);
    }

    @Test
    public void savedConfigChoosesTheShownCardsWithTheirPeriodValues() {
        service.update(7L, 10L, 20L, 60L, Collections.singletonList(detail(602L)), 1, "2");
        // Saving the same user, scene and type twice keeps a single row.
        service.update(7L, 10L, 20L, 60L, Collections.singletonList(detail(602L)), 1, "2");
        List<DynamicObject> rows = MemoryStore.query("wtp_sumconfdetail", null, null);
        assertEquals(1, rows.size());
        // The chosen sources are stored as the JSON id list "[602]".
        assertEquals("[602]", rows.get(0).getString("sourcejsonstr"));
        // Scene 1 is stored as "1" and type "2" as teamstatype.
        assertEquals("1", rows.get(0).getString("scene"));
        assertEquals("2", rows.get(0).getString("teamstatype"));
        assertEquals("1", rows.get(0).getString("homepagetype"));
        assertEquals(60L, service.queryOne(7L, 1, "2", 60L).getLong("persumconfig"));

        // The saved list shows 602 even though the config hides it, and 601, not chosen, moves to
        // otherTimes because its datatype is "0".
        Map<String, Object> info = service.queryInfo(7L, "A", "P1", 10L, 1, 900L);
        assertEquals(60L, info.get("sourceId"));
        assertEquals("602=3.5", cards(info.get("show")));
        assertEquals("601", cards(info.get("otherTimes")));
        assertEquals("", cards(info.get("otherDuration")));
    }

    @Test
    public void pcConfigIsOneRowPerTypeAndTheDayConfigIsFoundByScene() {
        service.updatePC(7L, 10L, 20L, 60L, "[601]", "2");
        // The second PC save replaces the first, taking config 61 and the new source list.
        service.updatePC(7L, 10L, 20L, 61L, "[602,601]", "2");
        assertEquals(1, MemoryStore.query("wtp_sumconfdetail", null, null).size());
        DynamicObject pc = service.queryOnePC(7L, "2", "1");
        assertEquals("[602,601]", pc.getString("sourcejsonstr"));
        assertEquals(61L, pc.getLong("persumconfig"));
        assertEquals("2", pc.getString("scene"));

        service.insertPC(10L, 20L, 0L, 7L, "[41]", "1");
        service.insert(10L, 20L, 0L, 7L, Collections.singletonList(detail(42L)), 1, "1");
        // insertPC rows land under scene 2 and insert rows under the given scene 1, so queryDay,
        // which takes the scene before the type, finds each one.
        assertEquals("[41]", service.queryDay(7L, 2, 1).getString("sourcejsonstr"));
        assertEquals("[42]", service.queryDay(7L, 1, 1).getString("sourcejsonstr"));
        // Type 2 and user 8 have no row, so queryDay returns null.
        assertNull(service.queryDay(7L, 2, 2));
        assertNull(service.queryDay(8L, 2, 1));
    }

    @Test
    public void savedOrderLeadsAndAnEmptySavedListKeepsTheDefaults() {
        // Source 601's item 701 now has value 1 in period P1.
        record(3L, 701L, 1);
        service.update(7L, 10L, 20L, 60L, Arrays.asList(detail(602L), detail(601L)), 1, "2");
        // The saved order, 602 then 601, is the order of the shown cards.
        assertEquals("602=3.5,601=1", cards(service.queryInfo(7L, "A", "P1", 10L, 1, 900L).get("show")));
        // the same save under PC scene is another row; mobile still reads its own
        service.update(7L, 10L, 20L, 60L, Collections.<SummaryConfDetail>emptyList(), 2, "2");
        Map<String, Object> pc = service.queryInfo(7L, "A", "P1", 10L, 2, 900L);
        // An empty saved list falls back to the config: only 601 is shown and hidden 602 goes to
        // otherDuration.
        assertEquals("601=1", cards(pc.get("show")));
        assertEquals("602", cards(pc.get("otherDuration")));
        // The mobile and PC scenes each keep their own row.
        assertEquals(2, MemoryStore.query("wtp_sumconfdetail", null, null).size());
    }

    @Test
    public void valuesFollowTheTreatmentAndTerminalOfEachSource() {
        // Treatment "2" marks the averaging source that spans two items.
        entry(config, "entryentity", "persumsource", source(603L, "Avg", "1", "2", 703L, 704L), "display", true, "terminal", "2");
        // Terminal "1" appears only in scene 1 and terminal "0" only in scene 2, while "2" appears
        // in both.
        entry(config, "entryentity", "persumsource", source(604L, "Mob", "0", "1", 705L), "display", true, "terminal", "1");
        entry(config, "entryentity", "persumsource", source(605L, "PC", "0", "1", 706L), "display", true, "terminal", "0");
        MemoryStore.save(config);
        record(3L, 703L, 2);
        record(4L, 703L, 3);
        record(5L, 704L, 4);
        // 601 has no records; 603 averages the item totals (5 + 4) / 2; terminal "0" is PC only
        assertEquals("601=0,603=4.5,604=0", cards(service.queryInfo(7L, "A", "P1", 10L, 1, 900L).get("show")));
        // In scene 2, 605 takes the place of the mobile-only 604.
        assertEquals("601=0,603=4.5,605=0", cards(service.queryInfo(7L, "A", "P1", 10L, 2, 900L).get("show")));
        // another file or period has no values; no period computes none
        assertEquals("601=0,603=0,604=0", cards(service.queryInfo(7L, "A", "P2", 10L, 1, 900L).get("show")));
        // An empty period gives null values rather than zeros.
        assertEquals("601=null,603=null,604=null", cards(service.queryInfo(7L, "A", "", 10L, 1, 900L).get("show")));
        // the deprecated variant reads the person's records
        assertEquals("601=0,603=4.5,604=0", cards(service.query(7L, "A", "P1", 10L, 1).get("show")));
        // Person 8 has no records, so every value is 0.
        assertEquals("601=0,603=0,604=0", cards(service.query(8L, "A", "P1", 10L, 1).get("show")));
    }

    @Test
    public void ruleWithoutSummaryConfigGivesEmptyLists() {
        // Rule 21 has no summary config; the third query asks scheme 10 for workspace "B", which
        // its rule does not match.
        save("wtp_mobilescheme", 11L, "staffmobilerule", save("wtp_mobilerule", 21L, "workspace", "A"));
        for (Map<String, Object> info : Arrays.asList(service.queryInfo(7L, "A", "P1", 11L, 1, 900L),
                service.query(7L, "A", "P1", 11L, 1), service.queryInfo(7L, "B", "P1", 10L, 1, 900L))) {
            // None of these maps has a sourceId, and all three lists are present but empty.
            assertFalse(info.containsKey("sourceId"));
            assertTrue(((List<?>) info.get("show")).isEmpty());
            assertTrue(((List<?>) info.get("otherTimes")).isEmpty());
            assertTrue(((List<?>) info.get("otherDuration")).isEmpty());
        }
    }

    private static DynamicObject source(long id, String name, String datatype, String treatment, Long... items) {
        // Saves the source with its datatype, treatment and one entry per attendance item, each
        // item saved first.
        DynamicObject source = row("wtp_persumsource", id, "name", name, "datatype", datatype, "treatmentmeth", treatment);
        for (Long item : items) {
            entry(source, "entryentity", "attitem", save("wtbd_attitem", item, "name", "I" + item));
        }
        return MemoryStore.save(source);
    }

    private static void record(long id, long item, Object value) {
        // Every record is for file 900, person 7 and period P1; value may be an Integer or a
        // Double.
        save("wtte_periodrecord", id, "attfile", 900L, "attperson", 7L, "perattperiod", "P1", "attitem", item, "value", value);
    }

    private static SummaryConfDetail detail(long sourceId) {
        // Only the source id is set, which is all the service needs to identify the card.
        SummaryConfDetail detail = new SummaryConfDetail();
        detail.setSourceId(sourceId);
        return detail;
    }

    /** "id=value" of each card (only the id when the card carries no value list). */
    private static String cards(Object list) {
        // Cards from the show list have isDisplay true and print "id=value", such as 602=3.5,
        // while cards in the other lists print their bare id.
        return ((List<?>) list).stream().map(o -> (SummaryConfDetail) o)
                .map(d -> d.isDisplay() ? d.getSourceId() + "=" + d.getAttItemValue() : String.valueOf(d.getSourceId()))
                .collect(Collectors.joining(","));
    }
}
