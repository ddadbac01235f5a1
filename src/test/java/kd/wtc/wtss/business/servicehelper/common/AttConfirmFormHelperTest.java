/*
 * Tests the helper behind the attendance confirmation page. It finds an employee's pending
 * wtp_attconfirmrecord rows through that employee's file and builds one tab per record. It caches
 * the record list and a "confirmsort" of still-pending tab keys in the form show parameter, then
 * picks the current tab and confirms that tab's record through its child page. Afterwards it moves
 * to the next tab, deletes a failed one or closes the page. The tests call these steps in page
 * order: tabPageConsumer, cacheAttConfirmRecord, cacheConfirmSort, selectCurrentTab,
 * invokeTabPageConfirm and afterConfirm.
 */
package kd.wtc.wtss.business.servicehelper.common;

import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.Tab;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtss.Rows;

/** The confirmation page's tabs over an employee's pending confirmation records. */
public class AttConfirmFormHelperTest {

    /**
     * The employee whose file, boid 900, holds every record saved through record().
     */
    private static final long E = 5L;
    private final AttConfirmFormHelper helper = AttConfirmFormHelper.getInstance();

    @Before
    public void seed() {
        Rows.reset();
        // Records point at the file by its boid 900, not its row id 9001. The file is valid for
        // all of 2024.
        save("wtp_attfilebase", 9001L, "boid", 900L, "employee", E, "startdate", d("2024-01-01"), "enddate", d("2024-12-31"));
        // Record 101 is by date (type "2") and record 102 is by period (type "1"). Both are
        // pending (status "1") and effective (datastatus "1").
        record(101L, "2", "1", "1", "2024-05-06", "2024-05-06");
        record(102L, "1", "1", "1", "2024-04-01", "2024-04-30");
    }

    @Test
    public void tabsListConfirmAndMoveToTheNextTab() {
        // The period record 102 comes before the by-date record 101, although 102 was created
        // earlier.
        assertEquals(Arrays.asList(102L, 101L), ids(helper.queryNeedConfirmList(E, null, false, 0L)));
        AttConfirmRecordModel period = helper.queryNeedConfirmList(E, null, false, 0L).get(0);
        // A period tab reads start~end plus the pending mark when the second argument is true.
        assertEquals("2024-04-01~2024-04-30（待确认）", helper.getTabNameWithRecord(period, true));
        // With the message-centre flag set, record id 0 matches nothing and the list is empty.
        assertTrue(helper.queryNeedConfirmList(E, null, true, 0L).isEmpty());

        FormShowParameter p = new FormShowParameter();
        // tabPageConsumer reads the employee id from this custom param as a string.
        p.setCustomParam("cache_id_employeeid", String.valueOf(E));
        LoadCustomControlMetasArgs args = new LoadCustomControlMetasArgs(p);
        helper.tabPageConsumer(args);
        assertEquals("tabap", args.getItems().get(0).get("id"));
        List<?> pages = (List<?>) args.getItems().get(0).get("items");
        // Tab keys are the record ids as strings, in the same order as the pending list.
        assertEquals(Arrays.asList("102", "101"), pages.stream().map(m -> ((Map<?, ?>) m).get("key")).collect(Collectors.toList()));

        FormView view = new FormView(p);
        Tab tab = view.addControl("tabap", new Tab());
        helper.cacheAttConfirmRecord(view);
        assertEquals(Arrays.asList(102L, 101L), ids(helper.getCacheAttConfirmRecord(view)));
        helper.cacheConfirmSort(view);
        // The sort keeps only the keys still to confirm, and writing it marks the show parameter
        // as cached.
        assertEquals(Arrays.asList("102", "101"), p.getCustomParam("confirmsort"));
        assertTrue(view.isFormShowParameterCached());
        helper.selectCurrentTab(view);
        assertEquals("102", tab.getCurrentTab());
        // Confirming goes through the page cache: the tab key maps to a child page id, and addView
        // registers a page under that id.
        view.getPageCache().put("102", "page102");
        view.addView("page102", new FormView());

        // A successful confirm stores status "2" on the record and shows one success notification.
        assertTrue(helper.invokeTabPageConfirm(view));
        assertEquals("2", status(102L));
        assertEquals(Collections.singletonList("确认成功。"), view.getSuccessNotifications());
        helper.afterConfirm(view, true);
        // afterConfirm moves to the next key in the sort, drops the confirmed key, and relabels
        // tab 102 with the confirmed mark.
        assertEquals("101", tab.getCurrentTab());
        assertEquals(Collections.singletonList("101"), p.getCustomParam("confirmsort"));
        assertEquals("2024-04-01~2024-04-30（已确认）", view.getControlMetadata("102").get("text").toString());
        // The new current tab 101 is still pending, so the check is false.
        assertFalse(helper.checkCurrentTabWasConfirm(view));

        // Before any perm_grant row, "wftask" is refused.
        assertFalse(helper.hasAttConfirmRight("wftask", false));
        save("perm_grant", 1L, "user", 7L, "app", "wtss", "entity", "wtam_attconfirmbill", "permitem", "4730fc9f000000ad");
        // After the grant on wtam_attconfirmbill in app wtss, "wftask" and an empty source pass,
        // while "wtss" with the flag true and "wtam" are refused.
        assertTrue(helper.hasAttConfirmRight("wftask", false));
        assertTrue(helper.hasAttConfirmRight("", false));
        assertFalse(helper.hasAttConfirmRight("wtss", true));
        assertFalse(helper.hasAttConfirmRight("wtam", false));
    }

    @Test
    public void pendingListKeepsSentEffectiveRecordsOfTheEmployeesFilesNewestFirst() {
        // 103 is a later pending by-date record, 104 is already confirmed (status "2") and 105 is
        // invalid (datastatus "0").
        record(103L, "2", "1", "1", "2024-05-10", "2024-05-10");
        record(104L, "2", "2", "1", "2024-05-11", "2024-05-11");
        record(105L, "2", "1", "0", "2024-05-12", "2024-05-12");
        // Record 106 lies on file 901, which belongs to no file of employee E, and has no
        // createtime.
        MemoryStore.save(Rows.row("wtp_attconfirmrecord", 106L, "attfile", 901L, "type", "2", "status", "1",
                "datastatus", "1", "startdate", d("2024-05-13"), "enddate", d("2024-05-13")));
        // Only pending, effective records on E's file remain. The period record comes first, then
        // by-date records newest first: 103 (05-10) before 101 (05-06).
        assertEquals(Arrays.asList(102L, 103L, 101L), ids(helper.queryNeedConfirmList(E, null, false, 0L)));
        assertEquals(Arrays.asList(103L, 101L), ids(helper.queryNeedConfirmList(E, AttConRecordTypeEnum.BY_DATE, false, 0L)));
        // Employees 0 and 6 have no attendance file, so both lists are empty.
        assertTrue(helper.queryNeedConfirmList(0L, null, false, 0L).isEmpty());
        assertTrue(helper.queryNeedConfirmList(6L, null, false, 0L).isEmpty());
        // from the message centre: a confirmed or invalid record stands alone, a pending one brings the list
        assertEquals(Collections.singletonList(104L), ids(helper.queryNeedConfirmList(E, null, true, 104L)));
        assertEquals(Collections.singletonList(105L), ids(helper.queryNeedConfirmList(E, null, true, 105L)));
        assertEquals(Arrays.asList(102L, 103L, 101L), ids(helper.queryNeedConfirmList(E, null, true, 101L)));
        // An id with no record gives an empty list.
        assertTrue(helper.queryNeedConfirmList(E, null, true, 999L).isEmpty());
    }

    @Test
    public void tabNamesAndTheCachedListAfterTheHostsJsonRoundTrip() {
        List<AttConfirmRecordModel> records = helper.queryNeedConfirmList(E, null, false, 0L);
        assertEquals("2024-05-06（待确认）", helper.getTabNameWithRecord(records.get(1), true));
        assertEquals("2024-05-06（已确认）", helper.getTabNameWithRecord(records.get(1), false));
        records.get(1).setStatus(AttConRecordStatusEnum.NOT_CONFIRM);
        // With NOT_CONFIRM the bracket stays empty even when the pending flag is true.
        assertEquals("2024-05-06（）", helper.getTabNameWithRecord(records.get(1), true));

        FormShowParameter p = new FormShowParameter();
        // The list is passed through a fastjson round trip, so getCacheAttConfirmRecord must
        // rebuild models, enum fields included, from parsed JSON objects.
        p.setCustomParam("cache_attconfirmlist", JSON.parseArray(JSON.toJSONString(records)));
        FormView view = new FormView(p);
        List<AttConfirmRecordModel> cached = helper.getCacheAttConfirmRecord(view);
        assertEquals(Arrays.asList(102L, 101L), ids(cached));
        assertEquals(AttConRecordTypeEnum.BY_PERIOD, cached.get(0).getType());
        assertEquals(AttConRecordStatusEnum.NOT_CONFIRM, cached.get(1).getStatus());
        // confirmed records stay out of the confirm sort; the explicit current record wins the first tab
        cached.get(0).setStatus(AttConRecordStatusEnum.CONFIRM);
        p.setCustomParam("cache_attconfirmlist", JSON.parseArray(JSON.toJSONString(cached)));
        helper.cacheConfirmSort(view);
        // Record 102 is now CONFIRM, so only 101 stays in the sort.
        assertEquals(Collections.singletonList("101"), p.getCustomParam("confirmsort"));
        Tab tab = view.addControl("tabap", new Tab());
        helper.selectCurrentTab(view);
        // Without currentrecordid the first record in the cached list takes the tab, even though
        // it is confirmed.
        assertEquals("102", tab.getCurrentTab());
        p.setCustomParam("currentrecordid", 101L);
        helper.selectCurrentTab(view);
        assertEquals("101", tab.getCurrentTab());
    }

    @Test
    public void confirmingATabThatIsNoLongerPendingOrHasNoPage() {
        FormView view = pageWithTabs("102", "101");
        MemoryStore.save(Rows.row("wtp_attconfirmrecord", 102L, "attfile", 900L, "type", "1", "status", "2",
                "datastatus", "1", "startdate", d("2024-04-01"), "enddate", d("2024-04-30")));
        assertFalse(helper.invokeTabPageConfirm(view));
        // Confirming it fails with a tip, relabels the tab as confirmed and removes it from the
        // sort.
        assertEquals(Collections.singletonList("当前考勤记录已确认。"), view.getTipNotifications());
        assertEquals("2024-04-01~2024-04-30（已确认）", view.getControlMetadata("102").get("text").toString());
        assertEquals(Collections.singletonList("101"), view.getFormShowParameter().getCustomParam("confirmsort"));

        FormView noPage = new FormView();
        noPage.addControl("tabap", new Tab()).activeTab("101");
        // This page has no page-cache entry for tab 101, so nothing is confirmed and record 101
        // keeps status "1".
        assertFalse(helper.invokeTabPageConfirm(noPage));
        assertEquals("1", status(101L));
        // A page without the tab container also returns false.
        assertFalse(helper.invokeTabPageConfirm(new FormView()));
    }

    @Test
    public void aFailedConfirmOnTheLastTabTellsTheParentAndClosesThePage() {
        // Key 555 has no record, so confirming it fails.
        FormView view = pageWithTabs("555");
        FormView parent = new FormView();
        view.setParentView(parent);
        assertFalse(helper.invokeTabPageConfirm(view));
        assertEquals(1, view.getTipNotifications().size());
        // The failure tip is copied to the parent view, and one form action is sent to the parent.
        assertEquals(view.getTipNotifications(), parent.getTipNotifications());
        assertEquals(Collections.singletonList(parent), view.getSentFormActions());
        helper.afterConfirm(view, false);
        // A failed confirm on the only tab closes the page.
        assertTrue(view.isClosed());
    }

    @Test
    public void afterConfirmMovesOnDropsAFailedTabAndWrapsToTheFirst() {
        FormView view = pageWithTabs("102", "101", "103");
        Tab tab = view.getControl("tabap");
        tab.activeTab("101");
        // From 101 in the sort [102, 101, 103], success moves to 103 and leaves [102, 103].
        helper.afterConfirm(view, true);
        assertEquals("103", tab.getCurrentTab());
        // Failure on 103 deletes that tab and wraps to the first key, 102, which leaves the sort
        // [102]. The page stays open because a tab remains.
        helper.afterConfirm(view, false);
        assertEquals(Collections.singletonList("103"), tab.getDeletedControls());
        assertEquals("102", tab.getCurrentTab());
        assertEquals(Collections.singletonList("102"), view.getFormShowParameter().getCustomParam("confirmsort"));
        assertFalse(view.isClosed());
        // a current tab outside the sort changes nothing
        view.getFormShowParameter().setCustomParam("confirmsort", new ArrayList<>(Arrays.asList("102", "101")));
        tab.activeTab("999");
        helper.afterConfirm(view, true);
        assertEquals("999", tab.getCurrentTab());
        assertEquals(Arrays.asList("102", "101"), view.getFormShowParameter().getCustomParam("confirmsort"));
        // The current tab 999 is outside the sort, so the check is true.
        assertTrue(helper.checkCurrentTabWasConfirm(view));
    }

    @Test(expected = NumberFormatException.class)
    public void messageCentreWithoutARecordIdFailsToParse() {
        FormShowParameter p = new FormShowParameter();
        p.setCustomParam("cache_id_employeeid", String.valueOf(E));
        p.setCustomParam("source", "msgcenter");
        // With source "msgcenter" the record id is parsed from a custom param this test never
        // sets, and parsing fails.
        helper.tabPageConsumer(new LoadCustomControlMetasArgs(p));
    }

    /** A page whose tab container holds the keys (first current), each with a child page, and the sort of them. */
    private static FormView pageWithTabs(String... keys) {
        FormView view = new FormView(new FormShowParameter());
        view.addControl("tabap", new Tab()).activeTab(keys[0]);
        for (String key : keys) {
            view.getPageCache().put(key, "page" + key);
            view.addView("page" + key, new FormView());
        }
        // A new ArrayList copy is stored, so the sort is a resizable list rather than a fixed-size
        // view over keys.
        view.getFormShowParameter().setCustomParam("confirmsort", new ArrayList<>(Arrays.asList(keys)));
        return view;
    }

    /**
     * Every record is on file 900, and its createtime equals its start date.
     */
    private static void record(long id, String type, String status, String dataStatus, String start, String end) {
        save("wtp_attconfirmrecord", id, "attfile", 900L, "type", type, "status", status, "datastatus", dataStatus,
                "startdate", d(start), "enddate", d(end), "createtime", d(start));
    }

    /**
     * Reads the stored status string of the record with this id straight from the store.
     */
    private static String status(long id) {
        return MemoryStore.query("wtp_attconfirmrecord", new QFilter[]{new QFilter("id", "=", id)}, null)
                .get(0).getString("status");
    }

    private static List<Long> ids(List<AttConfirmRecordModel> records) {
        return records.stream().map(AttConfirmRecordModel::getId).collect(Collectors.toList());
    }

    private static Date d(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (ParseException e) {
            // The checked ParseException becomes unchecked, so d can be called inline in field
            // lists.
            throw new IllegalArgumentException(e);
        }
    }
}
