/*
 * Tests SummaryTeamConfigDetailService against rows held in memory. Before each test, seed links
 * mobile rule 21 to daily config 70, which has three display entries and one rank entry. The tests
 * then read the "show" and "others" lists through queryTeamStaConfigList and save an order through
 * update, always as user 7. A saved order decides what later reads return, so each test depends on
 * the order of its own calls.
 */
package kd.wtc.wtss.business.servicehelper.summaryconf;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

/** The manager's team summary-card display configuration per rule, type, layout and terminal. */
public class SummaryTeamConfigDetailServiceTest {

    private final SummaryTeamConfigDetailService service = SummaryTeamConfigDetailService.getInstance();

    /**
     * Runs before each test, so both tests start from the same rule 21 and config 70.
     */
    @Before
    public void seed() {
        Rows.reset();
        DynamicObject absent = save("wtp_dailystasource", 7002L, "name", "Absent");
        DynamicObject config = row("wtp_dailystaconfig", 70L);
        // 7001 and 7002 share terminal "2" but differ in their display flag, while 7003 sits on
        // terminal "1"; together they let one read show which filter removed an entry.
        entry(config, "entryentity", "stasource", save("wtp_dailystasource", 7001L), "display", true, "terminal", "2");
        entry(config, "entryentity", "stasource", absent, "display", false, "terminal", "2");
        entry(config, "entryentity", "stasource", save("wtp_dailystasource", 7003L), "display", true, "terminal", "1");
        // Source 7002 is hidden in the display entries but shown in the rank entries, so the tests
        // can tell which entry list a layout reads.
        entry(config, "rankentryentity", "rankstasource", absent, "rankdisplay", true, "rankterminal", "0");
        // The config is stored first, and the rule then holds the stored row under dailystaconfig.
        save("wtp_mobilerule", 21L, "dailystaconfig", MemoryStore.save(config));
    }

    /**
     * The returned map mixes value types: "sourceId" gives a Long and the list keys give model
     * lists, which is why the cast is unchecked.
     */
    private List<Long> ids(String userType, String layout, String key) {
        @SuppressWarnings("unchecked")
        List<AttDataSourceModel> list = (List<AttDataSourceModel>) service.queryTeamStaConfigList(7L, 21L, userType,
                "A", layout).get(key);
        return list.stream().map(AttDataSourceModel::getAttDataSourceId).collect(Collectors.toList());
    }

    /**
     * Each model carries only its id, and the list keeps the order of the arguments; the three "1"
     * arguments match the type, layout and scene that queryOneConfig later reads.
     */
    private void update(long schemeId, Map<String, String> rd, Long... ids) {
        List<AttDataSourceModel> list = new ArrayList<>();
        for (Long id : ids) {
            list.add(new AttDataSourceModel());
            list.get(list.size() - 1).setAttDataSourceId(id);
        }
        service.update(7L, schemeId, 21L, list, "1", "1", "1", rd);
    }

    @Test
    public void savedOrderReplacesTheDisplayFlagsAndAnUnchangedSaveWritesNothing() {
        assertEquals(70L, service.queryTeamStaConfigList(7L, 21L, "1", "A", "1").get("sourceId"));
        // With no saved order, user type "1" and layout "1" show the displayed entries of both
        // terminals in entry order.
        assertEquals(Arrays.asList(7001L, 7003L), ids("1", "1", "show"));
        assertEquals(Arrays.asList(7002L), ids("1", "1", "others"));

        Map<String, String> rd = new HashMap<>();
        // The saved order replaces the flags: 7002 now shows although its display flag is false,
        // and 7003 drops to others although its flag is true.
        update(10L, rd, 7002L, 7001L);
        assertEquals("[7002,7001]", service.queryOneConfig(7L, 21L, "1", "1", "1").getString("sourcejsonstr"));
        // The first save leaves rd empty.
        assertTrue(rd.isEmpty());
        assertEquals(Arrays.asList(7002L, 7001L), ids("1", "1", "show"));
        assertEquals(Arrays.asList(7003L), ids("1", "1", "others"));

        // Repeating the same order under scheme 11 sets data_change to "1" in rd, and the stored
        // row keeps scheme 10.
        update(11L, rd, 7002L, 7001L);
        assertEquals("1", rd.get("data_change"));
        assertEquals(10L, service.queryOneConfig(7L, 21L, "1", "1", "1").getLong("mobilescheme.id"));
        update(12L, new HashMap<>(), 7001L);
        assertEquals("[7001]", service.queryOneConfig(7L, 21L, "1", "1", "1").getString("sourcejsonstr"));
        // A new order rewrites the one existing row for this user, rule, type, layout and scene
        // instead of adding a row.
        assertEquals(1, MemoryStore.query("wtp_sumconfdetail", null, null).size());
        // the PC scene (any scene but "1") is a row of its own
        assertNull(service.queryOneConfig(7L, 21L, "1", "1", "2"));
        // a null scene is saved as that scene, so a second update finds its row
        List<AttDataSourceModel> one = Collections.singletonList(new AttDataSourceModel());
        service.update(7L, 10L, 21L, one, "1", "1", null, rd);
        service.update(7L, 10L, 21L, one, "1", "1", null, rd);
        // One row is for scene "1" and one for the null scene.
        assertEquals(2, MemoryStore.query("wtp_sumconfdetail", null, null).size());
    }

    @Test
    public void terminalAndLayoutPickTheEntriesAndMissingConfigsGiveNull() {
        // User type "0" drops 7003, which is on terminal "1", as well as the hidden 7002.
        assertEquals(Arrays.asList(7001L), ids("0", "1", "show"));
        // Layout "2" reads the rank entries, whose only row has rankterminal "0", so user type "1"
        // gets nothing.
        assertTrue(ids("1", "2", "show").isEmpty());
        assertEquals(Arrays.asList(7002L), ids("0", "2", "show"));

        // With "B", rule 21 gives null, since it holds only a daily config.
        assertNull(service.queryTeamStaConfigList(7L, 21L, "1", "B", "1"));
        save("wtp_mobilerule", 22L, "perstaconfig", save("wtp_perstaconfig", 71L));
        // a period config alone is not enough
        assertNull(service.queryTeamStaConfigList(7L, 22L, "1", "B", "1"));
    }
}
