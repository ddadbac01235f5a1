/*
 * Checks StaffPCAppConfigService, which keeps a user's chosen quick apps for the personal PC home
 * page as a comma list of app letters in a "wtp_appconfdetail" row, limited to the letters in the
 * rule's "selectedbill". saveAppConfig turns the display texts of the "showentryentity" rows into
 * letters and stores them for user 7. getShowAppConfig and getUnShowAppConfig split the rule's
 * apps into chosen and not chosen, and initFastApp renders the chosen ones with name and picture
 * into "fastappentryentity" while switching the default panel. Rule 20 allows ",A,B,D" in every
 * test, set up by seed().
 */
package kd.wtc.wtss.business.servicehelper.pc;

import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtss.Rows;

/** The quick apps of the personal PC home page. */
public class StaffPCAppConfigServiceTest {

    private FormView view;

    @Before
    public void seed() {
        Rows.reset();
        save("wtp_mobilerule", 20L, "selectedbill", ",A,B,D");
        FormShowParameter config = new FormShowParameter();
        config.setFormId("wtss_appconfig");
        view = new FormView(config);
        view.getModel().declareEntry("showentryentity", "showtext");
        view.getModel().declareEntry("fastappentryentity", "fastpic", "fastname");
    }

    private void showRows(String... texts) {
        // Clears the rows first, so showRows() with no texts leaves the entry empty.
        view.getModel().deleteEntryData("showentryentity");
        for (String text : texts) {
            view.getModel().getEntryEntity("showentryentity").addNew().set("showtext", text);
        }
    }

    private static List<DynamicObject> savedConfigs() {
        // Every saved configuration row of all users, unfiltered.
        return MemoryStore.query("wtp_appconfdetail", null, null);
    }

    @Test
    public void savedChoiceDecidesShownAppsAndTheQuickLaunchEntry() {
        // The rule stores ",A,B,D" yet the apps come back as A, D, B, and with no saved row all of
        // them count as shown.
        assertEquals(Arrays.asList("A", "D", "B"), StaffPCAppConfigService.getRuleAllApps(20L));
        assertEquals(Arrays.asList("A", "D", "B"), StaffPCAppConfigService.getShowAppConfig(20L));
        assertTrue(StaffPCAppConfigService.getUnShowAppConfig(20L).isEmpty());

        showRows("班次调整", "请假申请");
        // 班次调整 is saved as D and 请假申请 as A, in row order, giving "D,A".
        StaffPCAppConfigService.saveAppConfig(view);
        assertEquals(1, savedConfigs().size());
        assertEquals("D,A", savedConfigs().get(0).getString("fastapp"));
        // The row belongs to user 7, the logged-in user.
        assertEquals(7L, savedConfigs().get(0).getLong("user"));
        assertEquals(Arrays.asList("D", "A"), StaffPCAppConfigService.getShowAppConfig(20L));
        assertEquals(Arrays.asList("B"), StaffPCAppConfigService.getUnShowAppConfig(20L));

        StaffPCAppConfigService.initFastApp(20L, view);
        List<DynamicObject> apps = view.getModel().getEntryEntity("fastappentryentity");
        assertEquals(2, apps.size());
        assertEquals("班次调整", apps.get(0).getString("fastname"));
        // Each quick app gets a fixed image path for its letter.
        assertEquals("/images/pc/wtss/fastapp_shiftadjust.png", apps.get(0).getString("fastpic"));
        assertEquals("请假申请", apps.get(1).getString("fastname"));
        // Having apps hides the default panel; the entry's own visibility is never set.
        assertEquals(Boolean.FALSE, view.getVisible("quicklaunchdefaultflex"));
        assertNull(view.getVisible("fastappentryentity"));
    }

    @Test
    public void aSecondSaveUpdatesTheUsersRowAndOthersKeepTheirs() {
        // User 8's row exists beforehand and must survive user 7's saves.
        save("wtp_appconfdetail", 61L, "user", 8L, "fastapp", "B");
        showRows("申请单");
        StaffPCAppConfigService.saveAppConfig(view);
        showRows("请假申请", "申请单");
        StaffPCAppConfigService.saveAppConfig(view);
        // The second save updates user 7's row instead of adding one, so the table still holds two
        // rows.
        assertEquals(2, savedConfigs().size());
        assertEquals(Arrays.asList("A", "B"), StaffPCAppConfigService.getShowAppConfig(20L));
        assertEquals("B", MemoryStore.query("wtp_appconfdetail", null, null).stream()
                .filter(r -> r.getLong("user") == 8L).findFirst().get().getString("fastapp"));
    }

    @Test
    public void appsTheRuleNoLongerAllowsAreDroppedAndNothingShownHidesTheEntry() {
        // C and X are not in the rule, so only D of the saved list is shown and A and B count as
        // not shown.
        save("wtp_appconfdetail", 61L, "user", 7L, "fastapp", "C,D,X");
        assertEquals(Arrays.asList("D"), StaffPCAppConfigService.getShowAppConfig(20L));
        assertEquals(Arrays.asList("A", "B"), StaffPCAppConfigService.getUnShowAppConfig(20L));

        showRows();
        StaffPCAppConfigService.saveAppConfig(view);
        // Saving no rows stores an empty text rather than deleting the row.
        assertEquals("", savedConfigs().get(0).getString("fastapp"));
        // A stale row placed here shows that initFastApp clears the entry before filling it.
        view.getModel().getEntryEntity("fastappentryentity").addNew().set("fastname", "old");
        StaffPCAppConfigService.initFastApp(20L, view);
        assertTrue(view.getModel().getEntryEntity("fastappentryentity").isEmpty());
        // With nothing chosen the entry is hidden and the default panel is left alone.
        assertEquals(Boolean.FALSE, view.getVisible("fastappentryentity"));
        assertNull(view.getVisible("quicklaunchdefaultflex"));
    }

    @Test
    public void ruleLettersAreFilteredAndAnUnknownRuleThrows() {
        save("wtp_mobilerule", 21L, "selectedbill", ",B,X,A,A");
        save("wtp_mobilerule", 22L);
        // X is dropped because the rule's letters are filtered, and the repeated A appears once.
        assertEquals(Arrays.asList("B", "A"), StaffPCAppConfigService.getRuleAllApps(21L));
        // A rule without selectedbill gives an empty list.
        assertTrue(StaffPCAppConfigService.getRuleAllApps(22L).isEmpty());
        try {
            StaffPCAppConfigService.getRuleAllApps(999L);
            throw new AssertionError("an unknown rule must throw");
        } catch (NullPointerException expected) {
            // the rule row is read without a check
        }
    }

    @Test
    public void imageUrlsLoseTheDownloadSegment() {
        // null becomes an empty text, and URLs without the download segment pass through
        // unchanged.
        assertEquals("", StaffPCAppConfigService.imageUrlTransform(null));
        assertEquals("/images/a.png", StaffPCAppConfigService.imageUrlTransform("/images/a.png"));
        assertEquals("https://cdn/x.png", StaffPCAppConfigService.imageUrlTransform("https://cdn/x.png"));
    }
}
