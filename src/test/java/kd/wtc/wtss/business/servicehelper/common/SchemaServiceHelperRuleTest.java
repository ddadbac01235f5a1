/*
 * Tests the rule-level lookups of the scheme helper over a seeded store. Scheme 10 has staff rule
 * 20 in workspace "A", with two common problems, a daily config holding abnormal source 40 and
 * source 41, and a per-summary config 60; scheme 11 has no rule. Tests check the home config and
 * its problem order, the abnormal attribute set, scheme and rule ids, sub-config loads and quota
 * source lookups.
 */
package kd.wtc.wtss.business.servicehelper.common;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.common.dto.MobileHomeConf;
import kd.wtc.wtss.common.dto.summaryconf.SummaryIdBsedModel;

/** A scheme's staff or team rule, its common problems and sub-configs. */
public class SchemaServiceHelperRuleTest {

    private final SchemaServiceHelper helper = SchemaServiceHelper.getInstance();

    @Before
    public void seed() {
        Rows.reset();
        // Problem 31 has index 2 and 32 has index 1, so ordering by index puts 32 first.
        save("wtp_attcommproblem", 31L, "index", 2, "question", "Q31");
        save("wtp_attcommproblem", 32L, "index", 1, "question", "Q32");
        // Only source 40 has busclassify "1"; its bill letters "A,C,X" feed the abnormal config,
        // while 41's "B" does not.
        DynamicObject abnormalSource = save("wtp_dailydetsource", 40L, "busclassify", "1", "selectedbill", "A,C,X");
        DynamicObject otherSource = save("wtp_dailydetsource", 41L, "busclassify", "2", "selectedbill", "B");
        DynamicObject dailyConfig = row("wtp_dailydetconfig", 50L);
        entry(dailyConfig, "entryentity", "dailydetsource", abnormalSource);
        entry(dailyConfig, "entryentity", "dailydetsource", otherSource);
        DynamicObject rule = row("wtp_mobilerule", 20L, "workspace", "A", "dailydetconfig", dailyConfig,
                "persumconfig", row("wtp_persumconfig", 60L));
        // The rule references the problems only by id through fbasedataid_id.
        entry(rule, "attcommproblem", "fbasedataid_id", 31L);
        entry(rule, "attcommproblem", "fbasedataid_id", 32L);
        MemoryStore.save(rule);
        save("wtp_mobilescheme", 10L, "staffmobilerule", rule);
        save("wtp_mobilescheme", 11L);
    }

    @Test
    public void homeConfigHoldsTheStaffRuleAndItsProblemsByIndex() {
        MobileHomeConf home = helper.getSchemeForHome(10L, "A");
        assertEquals(Long.valueOf(20L), home.getRuleId());
        assertEquals(Arrays.asList(32L, 31L),
                home.getCommProblems().stream().map(MobileHomeConf.CommProblem::getId).collect(Collectors.toList()));
        // workspace "B" reads the team rule, which scheme 10 does not have
        assertNull(helper.getSchemeForHome(10L, "B"));
    }

    @Test
    public void abnormalConfigMapsTheLettersOfAbnormalSources() {
        // Three letters from source 40 yield a set of two attributes. Scheme 11 has no rule and
        // gives an empty set.
        assertEquals(new HashSet<>(Arrays.asList(PreDataExAttribute.PD_1010_S, PreDataExAttribute.PD_1040_S)),
                helper.getAbnormalConfig(10L, "A"));
        assertTrue(helper.getAbnormalConfig(11L, "A").isEmpty());
    }

    @Test
    public void schemeAndRuleIdsAndSubConfigs() {
        SummaryIdBsedModel ids = helper.getSchemeAndRule(10L, "A");
        assertEquals(10L, ids.getSchemeId());
        assertEquals(20L, ids.getRuleId());
        // a scheme without a rule still reports the scheme
        SummaryIdBsedModel noRule = helper.getSchemeAndRule(11L, "A");
        assertEquals(11L, noRule.getSchemeId());
        // With no rule, the rule id reads 0 instead of null.
        assertEquals(0L, noRule.getRuleId());
        assertEquals(60L, helper.getPerSumConfigByUser(10L, "A").getLong("id"));
        assertEquals("A", helper.queryRuleData(20L).getString("workspace"));
        // Team bills are read by rule id; absent rule 99 gives null.
        assertEquals(Long.valueOf(20L), helper.queryTeamRuleBills(20L).getRuleId());
        assertNull(helper.queryTeamRuleBills(99L));
    }

    @Test
    public void quotaSourceLookupTakesTheLargestExistingId() {
        save("wtp_quotasource", 81L, "name", "Annual");
        save("wtp_quotasource", 82L, "name", "Sick");
        save("wtp_quotaconfig", 80L);
        // Of 81, 82 and absent 99, the expected result is 82.
        assertEquals(82L, helper.querySeqMinQuotaSource(new HashSet<>(Arrays.asList(81L, 82L, 99L))));
        assertEquals("Annual", helper.loadQuotaSource(81L).getString("name"));
        assertEquals(80L, helper.loadQuotaConfig(80L).getLong("id"));
    }
}
