/*
 * Seeds leave and other self-service bills into the memory store and checks the person and team
 * bill lists. The checks cover status, date range, org, name and paging filters, form rights and
 * permitted orgs, system parameters for batch bills, and the dates each bill type reads. bill()
 * gives every bill the same defaults and records it in pending, so resave() can store later set()
 * changes after entries are added. A registered plugin can answer the list query in place of the
 * store. The date-limit rules are checked against a month range.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin;
import kd.sdk.wtc.wtss.business.homepage.MobileBillListDto;
import kd.sdk.wtc.wtss.business.homepage.OnQueryMobileBillListEvent;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.common.dto.mobilebill.AuditBillModel;

/** A person's or a team's bill list (filters, rights, paging) and the date-range limit. */
public class MobileBillPageBusinessTest {

    /**
     * U is the user id that grants and bill creators use. P is the person that seed() links to U,
     * while q has no user.
     */
    private static final long U = 7L;
    private static final long P = 501L;

    private final MobileBillPageBusiness biz = MobileBillPageBusiness.getInstance();
    /**
     * Each bill made by bill() is kept here so resave() can save it again after set() calls made
     * on the returned row.
     */
    private final List<DynamicObject> pending = new ArrayList<>();
    /**
     * Counts perm_grant ids, starting at 1 in each test, so the first grant of a test is row 1, as
     * the delete at 386 relies on.
     */
    private long grants;
    private DynamicObject p;
    private DynamicObject q;

    @Before
    public void seed() {
        Rows.reset();
        p = save("hrpi_person", P, "name", "Zhang", "user", U);
        q = save("hrpi_person", 502L, "name", "Li");
    }

    @Test
    public void j18PersonLeaveBillsByStatusAndMonthAndTheDateLimit() {
        grant("wtss", "wtabm_vaapplyself", 0L);
        // Bill 1 is in status B in May and bill 2 is in status C in March, so the status and month
        // filters each exclude bill 2.
        leave(1L, p, "B", "0", "05-02", "05-03");
        leave(2L, p, "C", "0", "03-04", "03-05");
        // The arguments are user, person, org (null), statuses, date range, bill type 2, name
        // (null), page index 0, page size 10 and app.
        Map<String, Object> res = biz.queryBills(U, P, null, Collections.singletonList("B"), may(), 2, null, 0, 10, "wtss");
        assertEquals(1, res.get("total"));
        DynamicObject grid = biz.getRowDynamicObjects(new EntityType("wtss_billlist"), data(res))[0];
        // The title is the person name followed by "的请假申请单". submitdate shows only the day of the
        // default 2024-04-30 10:00, and billapplytype is the applytyperadio value 0.
        assertEquals("Zhang的请假申请单|B|2024-05-02|2024-05-03|2024-04-30|0", grid.getString("billtitle") + "|"
                + grid.getString("billstatus") + "|" + grid.getString("textstarttime") + "|"
                + grid.getString("textendtime") + "|" + grid.getString("submitdate") + "|" + grid.get("billapplytype"));
        save("wtbs_billsysparam", 1L, "billtype", "ABS", "unit", "month", "range", 1);
        BillSystemParamRange range = biz.getBillSystemParamRange(2);
        // 2024-01-10 plus one month is 02-10, so an end on 02-10 fails and one on 02-09 passes.
        assertFalse(biz.dateCheckSuccess(range, Arrays.<Object>asList("2024-01-10", "2024-02-10")));
        assertTrue(biz.dateCheckSuccess(range, Arrays.<Object>asList("2024-01-10", "2024-02-09")));
        assertNull(MobileBillPageBusiness.getStartAndEndDate("bad"));
    }

    @Test
    public void ownAndOthersApplicationsFollowTheFormRightsAndPermittedOrgs() {
        // Bill 10 is P's own. Bill 11 was applied for P by creator 9. Bill 12 is a draft by
        // creator 9. Bills 13 and 16 were applied by U for Q in orgs 300 and 400. Bill 14 is Q's
        // bill by creator 9, and bill 15 is a batch bill.
        leave(10L, p, "B", "0", "05-02", "05-02");
        leave(11L, p, "C", "1", "05-03", "05-03").set("creator", 9L);
        leave(12L, p, "A", "1", "05-04", "05-04").set("creator", 9L); // a draft for P
        leave(13L, q, "B", "1", "05-05", "05-05").set("org", 300L);   // U applied for Q
        leave(14L, q, "B", "1", "05-06", "05-06").set("creator", 9L);
        leave(15L, p, "B", "2", "05-07", "05-07");                    // batch bill for P
        leave(16L, q, "B", "1", "05-08", "05-08").set("org", 400L);
        resave();
        // With no grants only the batch bill 15 is listed.
        assertEquals(Collections.singletonList(15L), ids(2));
        grant("wtss", "wtabm_vaapplyself", 0L);
        // The self right adds P's own bill 10 and bill 11, applied for P by another creator. Draft
        // 12 and Q's bills stay out.
        assertEquals(Arrays.asList(10L, 11L, 15L), ids(2));
        grant("wtam", "wtabm_vaapply", 300L);
        // The management right limited to org 300 adds U's application 13 for Q but not 16 in org
        // 400.
        assertEquals(Arrays.asList(10L, 11L, 13L, 15L), ids(2));
        MemoryStore.delete("perm_grant", 1L);
        // With only the management grant left, the batch bill 15 no longer appears either.
        assertEquals(Collections.singletonList(13L), ids(2));
        // self grant restricted to org 200: own bills of org 100 drop out
        grant("wtss", "wtabm_vaapplyself", 200L);
        assertEquals(Collections.singletonList(13L), ids(2));
    }

    @Test
    public void leaveListKeepsUnchangedBillsOfTheOrgAndNameAndPagesByModifyTime() {
        grant("wtss", "wtabm_vaapplyself", 0L);
        // Bills 20 to 22 differ only by modify time. Bill 23 is changed, bill 24 is in org 200,
        // and bills 25 and 26 are batch bills, with bill 26 in status C on attendance file 900.
        leave(20L, p, "B", "0", "05-02", "05-02").set("modifytime", at("2024-05-10 08:00:00"));
        leave(21L, p, "B", "0", "05-03", "05-03").set("modifytime", at("2024-05-12 08:00:00"));
        leave(22L, p, "B", "0", "05-04", "05-04").set("modifytime", at("2024-05-11 08:00:00"));
        leave(23L, p, "B", "0", "05-05", "05-05").set("ischanged", true);
        leave(24L, p, "B", "0", "05-06", "05-06").set("org", 200L);
        leave(25L, p, "B", "2", "05-07", "05-07");
        leave(26L, p, "C", "2", "05-08", "05-08").set("attfile", 900L);
        resave();
        // Org 100 and the name filter "han" (matched inside "Zhang") leave 20, 21, 22, 25 and 26,
        // so the total is 5. Newest modify time comes first: 21 (05-12), 22 (05-11), 20 (05-10),
        // then the 05-01 bills. Page index 1 with size 1 is therefore 22.
        Map<String, Object> page = biz.queryBills(U, P, 100L, null, may(), 2, "han", 1, 1, "wtss");
        assertEquals(5, page.get("total"));
        assertEquals(Long.valueOf(22L), data(page).get(0).getId());
        // No bill belongs to Li, so the count is 0.
        assertEquals(Integer.valueOf(0), biz.countBills(U, P, 100L, null, may(), 2, "Li", 0, 10, "wtss"));
        // batch leave bills hidden from lists except in status C; files flagged excludebill drop out
        save("wtbs_sysparam", 1L, "number", "batchva.showinlist", "value", "false");
        save("wtbs_sysparam", 2L, "number", "batchva.billstatus", "value", "C");
        // Batch bill 25 in status B is hidden and bill 26 in status C stays, leaving 20, 21, 22
        // and 26.
        assertEquals(Integer.valueOf(4), biz.countBills(U, P, 100L, null, may(), 2, null, 0, 10, "wtss"));
        save("wtp_attfilebase", 90L, "boid", 900L, "attperson", P, "excludebill", true);
        // Flagging file 900 removes bill 26. Without the org filter, bill 24 in org 200 is back,
        // while the changed bill 23 and the batch bill 25 stay out.
        assertEquals(Arrays.asList(20L, 21L, 22L, 24L), ids(2));
    }

    @Test
    public void eachBillTypeReadsItsOwnDatesAndNewestFlag() {
        // Each self form is granted under wtss so types 1, 3, 4 and 5 can be listed.
        for (String f : new String[]{"wtam_busitripselfbill", "wtom_otbillself", "wtpm_supsignself", "wts_swshiftselfbill"}) {
            grant("wtss", f, 0L);
        }
        DynamicObject trip = bill("wtam_busitripselfbill", 30L, "sdate", at("2024-05-06"),
                "edate", at("2024-05-08"), "applydate", at("2024-04-30 09:00:00"), "isnewest", true);
        entry(trip, "entryentity", "startdate", at("2024-05-06"), "enddate", at("2024-05-08"));
        // Bill 31 has no isnewest flag and is left out, so the type-1 list holds only bill 30.
        entry(bill("wtam_busitripselfbill", 31L, "sdate", at("2024-05-06"), "edate", at("2024-05-08")),
                "entryentity", "startdate", at("2024-05-06"), "enddate", at("2024-05-08"));
        DynamicObject ot = bill("wtom_otbillself", 32L, "startdate", at("2024-04-01"),
                "enddate", at("2024-05-31"), "isnewest", true);
        entry(ot, "scentry", "otdate", at("2024-04-20"));
        entry(ot, "sdentry", "otdutydate", at("2024-05-12"));
        // Bill 33's only overtime date is 04-20, outside May, while bill 32 has a duty date on
        // 05-12, so only bill 32 is listed for type 3.
        DynamicObject otOut = bill("wtom_otbillself", 33L, "startdate", at("2024-04-01"),
                "enddate", at("2024-05-31"), "isnewest", true);
        entry(otOut, "scentry", "otdate", at("2024-04-20"));
        // isChange true makes the title use "补签变更申请单".
        DynamicObject sup = bill("wtpm_supsignself", 34L, "isnewest", true, "isChange", true);
        for (String day : new String[]{"05", "02", "09"}) {
            entry(sup, "entryentity", "signdate", at("2024-05-" + day + " 09:00:00"));
        }
        DynamicObject sw = bill("wts_swshiftselfbill", 35L);
        entry(sw, "entryentity", "swdate", at("2024-05-20"));
        entry(sw, "entryentity", "swdate", at("2024-05-18"));
        resave();
        AuditBillModel t = only(1);
        assertEquals("2024-05-06|2024-05-08|2024-04-30", t.getStartTime() + "|" + t.getEndTime() + "|" + t.getSubmitDate());
        assertEquals(Long.valueOf(32L), only(3).getId());
        AuditBillModel s = only(4);
        // The sign dates 05, 02 and 09 give a start at the earliest (05-02) and an end at the
        // latest (05-09).
        assertEquals("2024-05-02|2024-05-09", s.getStartTime() + "|" + s.getEndTime());
        assertEquals("Zhang的补签变更申请单", s.getBillTitle());
        AuditBillModel w = only(5);
        // The shift bill has no isnewest flag and is still listed. Its swdates 05-20 and 05-18
        // give 05-18 to 05-20.
        assertEquals("2024-05-18|2024-05-20|Zhang的调班申请单", w.getStartTime() + "|" + w.getEndTime() + "|" + w.getBillTitle());
        // a bill with no entry rows, listed without a date range, has no times
        sw.getDynamicObjectCollection("entryentity").clear();
        MemoryStore.save(sw);
        // The null statuses and null range let the cleared shift bill be listed at all.
        assertNull(data(biz.queryBills(U, P, null, null, null, 5, null, 0, 10, "wtss")).get(0).getStartTime());
    }

    @Test
    public void teamListTakesTheOthersRightFirstThenTheSelfRight() {
        // Bill 40 is P's own bill in org 100. Bill 41 is U's application for Q in org 300, and
        // bill 42 is a batch bill by creator 9 in org 100.
        leave(40L, p, "B", "0", "05-02", "05-02");
        leave(41L, q, "B", "1", "05-03", "05-03").set("org", 300L);
        leave(42L, q, "B", "2", "05-04", "05-04").set("creator", 9L);
        resave();
        // With no grants the team list holds only the batch bill 42.
        assertEquals(Collections.singletonList(42L), teamIds(null));
        grant("wtss", "wtabm_vaapplyself", 0L);
        assertEquals(Arrays.asList(40L, 41L, 42L), teamIds(null));
        // The name filter "Li" keeps only Q's bills.
        assertEquals(Arrays.asList(41L, 42L), teamIds("Li"));
        grant("wtss", "wtabm_vaapply", 300L);
        // Once the others' right for org 300 exists, it replaces the self right, so bills 40 and
        // 42 in org 100 drop out and only 41 remains.
        assertEquals(Collections.singletonList(41L), teamIds(null));
    }

    @Test
    public void aPluginAnswerReplacesTheQueryAndAnUnknownTypeHasNoTotal() {
        HRPlugInProxyFactory.register("kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin", new BillReplaceExtPlugin() {
            @Override
            public void onQueryMobileBillList(OnQueryMobileBillListEvent event) {
                // The plugin answers only when a bill type is set. It gives one row and a row
                // count of 5, which becomes the total in place of a store query.
                if (event.getBillType() != null) {
                    MobileBillListDto dto = new MobileBillListDto();
                    dto.setId(77L);
                    dto.setPersonName("Wang");
                    dto.setApplyType("x");
                    dto.setStartDate(event.getSearchStartDate());
                    dto.setEndDate(event.getSearchEndDate());
                    event.setRowCount(5);
                    event.setBillData(new MobileBillListDto[]{dto});
                }
            }
        });
        // This overload takes no app argument.
        Map<String, Object> res = biz.queryBills(U, P, null, null, may(), 2, null, 0, 10);
        assertEquals(5, res.get("total"));
        AuditBillModel m = data(res).get(0);
        // The row's apply type reads "1" even though the dto set "x". The title is built from the
        // dto's person name, and the end time is the search end date.
        assertEquals("77|1|Wang的请假申请单|2024-05-31", m.getId() + "|" + m.getApplyType() + "|" + m.getBillTitle() + "|" + m.getEndTime());
        // supplementary sign and shift rows of a plugin keep their own dates
        for (int type = 4; type <= 5; type++) {
            AuditBillModel row = data(biz.queryBills(U, P, null, null, may(), type, null, 0, 10)).get(0);
            assertEquals("2024-05-01|2024-05-31", row.getStartTime() + "|" + row.getEndTime());
        }
        // The count also comes from the plugin's row count.
        assertEquals(Integer.valueOf(5), biz.countBills(U, P, null, null, may(), 2, null, 0, 10, "wtss"));
        // Type 9 has no count and no total.
        assertNull(biz.countBills(U, P, null, null, may(), 9, null, 0, 10, "wtss"));
        try {
            biz.queryBills(U, P, null, null, may(), 9, null, 0, 10, "wtss");
            fail("an unknown bill type has no total");
        } catch (NullPointerException expected) {
            // the empty result map is unboxed
        }
    }

    /**
     * Lists every bill of the type in May (page size 100) and sorts the ids, so the assertions do
     * not depend on list order.
     */
    private List<Long> ids(int type) {
        return sortedIds(biz.queryBills(U, P, null, null, may(), type, null, 0, 100, "wtss"));
    }

    private List<Long> teamIds(String name) {
        // Team home takes no user, person or statuses. The total must equal the number of listed
        // rows, which holds because all rows fit in one page.
        Map<String, Object> res = biz.queryBillsForTeamHome(null, may(), 2, name, 0, 100, "wtss");
        List<Long> ids = sortedIds(res);
        assertEquals(ids.size(), res.get("total"));
        return ids;
    }

    private static List<Long> sortedIds(Map<String, Object> res) {
        List<Long> ids = new ArrayList<>();
        for (AuditBillModel m : data(res)) {
            ids.add(m.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    private AuditBillModel only(int type) {
        Map<String, Object> res = biz.queryBills(U, P, null, null, may(), type, null, 0, 10, "wtss");
        // Requires exactly one listed bill of the type.
        assertEquals(1, res.get("total"));
        return data(res).get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<AuditBillModel> data(Map<String, Object> res) {
        return (List<AuditBillModel>) res.get("data");
    }

    /** A bill of U for P in org 100, status B, own application; saved now and by resave(). */
    private DynamicObject bill(String entity, long id, Object... props) {
        DynamicObject b = row(entity, id, "creator", U, "personid", p, "billstatus", "B", "applytyperadio", "0",
                "org", 100L, "submitdate", at("2024-04-30 10:00:00"), "modifytime", at("2024-05-01"));
        // props are key/value pairs applied over the defaults, so an odd count runs past the end
        // of the array.
        for (int i = 0; i < props.length; i += 2) {
            b.set((String) props[i], props[i + 1]);
        }
        pending.add(b);
        return MemoryStore.save(b);
    }

    /**
     * from and to are "MM-dd" in 2024. The entry row repeats the same dates, and ischanged starts
     * false.
     */
    private DynamicObject leave(long id, DynamicObject person, String status, String applyType, String from, String to) {
        DynamicObject b = bill("wtabm_vaapplyself", id, "personid", person, "billstatus", status, "applytyperadio", applyType,
                "startdate", at("2024-" + from), "enddate", at("2024-" + to), "ischanged", false);
        entry(b, "entryentity", "entrystartdate", at("2024-" + from), "entryenddate", at("2024-" + to));
        // Saved again so the entry row added after bill() is stored.
        return MemoryStore.save(b);
    }

    private void resave() {
        for (DynamicObject b : pending) {
            MemoryStore.save(b);
        }
    }

    private void grant(String app, String entity, long org) {
        save("perm_grant", ++grants, "user", U, "app", app, "entity", entity, "permitem", "47150e89000000ac", "org", org);
    }

    private static Date[] may() {
        // May 2024, from the first at midnight to 05-31 23:59:59.
        return new Date[]{at("2024-05-01"), at("2024-05-31 23:59:59")};
    }

    private static Date at(String text) {
        try {
            // Ten-character dates get midnight appended. Any other text must be full "yyyy-MM-dd
            // HH:mm:ss", or it raises IllegalArgumentException.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.length() == 10 ? text + " 00:00:00" : text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
