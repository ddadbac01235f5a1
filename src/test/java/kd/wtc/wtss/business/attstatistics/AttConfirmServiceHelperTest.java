/*
 * Checks AttConfirmServiceHelper against confirmation records seeded into the in-memory store.
 * updateBtnAttConfirmVisible reads the period id that showFor puts in the page cache as
 * "PerAttId". It then sets the visibility and caption of the btn_attcon label and writes the found
 * record id, or "0", back to the cache as "attConfirmId". The other tests cover the lookups by
 * period id and by date, both for a set of files and for one file, and loading a bill by record
 * id. Before each test the store is reset and a new view is built.
 */
package kd.wtc.wtss.business.attstatistics;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Label;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtss.Rows;

/** The confirmation record of a period or a day, and the confirm button. */
public class AttConfirmServiceHelperTest {

    private final AttConfirmServiceHelper helper = AttConfirmServiceHelper.instance();
    private FormView view;
    private Label button;

    @Before
    public void seed() {
        Rows.reset();
        view = new FormView(new FormShowParameter());
        // The label registered under btn_attcon receives the caption the helper sets, so the tests
        // can read it back.
        button = view.addControl("btn_attcon", new Label());
    }

    /**
     * Parses in the default time zone and rethrows ParseException unchecked, so the helper can be
     * used inline in expressions.
     */
    private static Date d(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A record of file 900 (a higher id is created later): by period of May, or by date of the day. */
    private static DynamicObject record(long id, long period, String status, String dataStatus, String day) {
        // A null day makes a by-period record ("type" "1") that spans 2024-05-01 to 2024-05-31. A
        // day makes a one-day by-date record ("type" "2"). createtime is id minutes after the
        // epoch, so record 102 is newer than record 101.
        return MemoryStore.save(row("wtp_attconfirmrecord", id, "attfile", 900L, "perattperiod", period,
                "type", day == null ? "1" : "2", "status", status, "datastatus", dataStatus,
                "startdate", d(day == null ? "2024-05-01" : day), "enddate", d(day == null ? "2024-05-31" : day),
                "createtime", new Date(id * 60000L)));
    }

    private void showFor(String periodId) {
        view.getPageCache().put("PerAttId", periodId);
        helper.updateBtnAttConfirmVisible(view);
    }

    @Test
    public void confirmedPeriodRecordShowsTheViewRecordButton() {
        // A confirmed ("2"), effective ("1") period record makes the button visible, switches the
        // caption and caches the id 77.
        record(77L, 5001L, "2", "1", null);
        showFor("5001");
        assertEquals(Boolean.TRUE, view.getVisible("btn_attcon"));
        assertEquals("查看确认记录", button.getText());
        assertEquals("77", view.getPageCache().get("attConfirmId"));

        // A period with no record hides the button and overwrites the cached id with "0" rather
        // than removing it.
        showFor("5002");
        assertEquals(Boolean.FALSE, view.getVisible("btn_attcon"));
        assertEquals("0", view.getPageCache().get("attConfirmId"));
    }

    @Test
    public void buttonCaptionAndPeriodRecordFilter() {
        // a record waiting for confirmation keeps the confirm caption
        record(78L, 5003L, "1", "1", null);
        showFor("5003");
        assertEquals("考勤确认", button.getText());
        assertEquals("78", view.getPageCache().get("attConfirmId"));
        // generated, revoked, not effective or by-date records of the period are not found
        record(79L, 5004L, "0", "1", null);
        record(80L, 5004L, "4", "1", null);
        record(81L, 5004L, "2", "0", null);
        record(82L, 5004L, "2", "1", "2024-05-06");
        showFor("5004");
        assertEquals(Boolean.FALSE, view.getVisible("btn_attcon"));
        assertEquals("0", view.getPageCache().get("attConfirmId"));
        // Period id 0 finds nothing.
        assertNull(helper.getAttConfirmWithPeriodId(0L));
        // without a period id only the cache is reset
        view.getPageCache().put("attConfirmId", "77");
        // An empty period id still resets a stale cached id to "0".
        showFor("");
        assertEquals("0", view.getPageCache().get("attConfirmId"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericPeriodIdFails() {
        // The period id is parsed as a number, and the NumberFormatException reaches the caller.
        showFor("abc");
    }

    @Test
    public void dayRecordIsTheNewestEffectiveOrInvalidOne() {
        // Three records fall on 2024-05-06: 101 is effective, 102 is newer with data status "0",
        // and 103 has status "4". Record 104 is for another day, and record 105 is a by-period
        // record.
        record(101L, 0L, "1", "1", "2024-05-06");
        record(102L, 0L, "2", "0", "2024-05-06");
        record(103L, 0L, "4", "1", "2024-05-06");
        record(104L, 0L, "1", "1", "2024-05-07");
        record(105L, 5005L, "1", "1", null);
        // The set form accepts data status "0", so the newer record 102 wins over 101. Record 103
        // with status "4" is skipped.
        assertEquals(Long.valueOf(102L),
                helper.getAttConfirmWithDate(new HashSet<>(Arrays.asList(900L, 901L)), d("2024-05-06")).getId());
        assertNull(helper.getAttConfirmWithDate(Collections.singleton(901L), d("2024-05-06")));
        // the one-file form reads effective records only
        assertEquals(Long.valueOf(101L), helper.getAttConfirmWithDate(900L, d("2024-05-06")).getId());
        assertNull(helper.getAttConfirmWithDate(900L, d("2024-05-08")));
        assertNull(helper.getAttConfirmWithDate(0L, d("2024-05-06")));
        // a by-date record over two days is the record of neither day
        MemoryStore.save(row("wtp_attconfirmrecord", 106L, "attfile", 900L, "type", "2", "status", "1", "datastatus", "1",
                "startdate", d("2024-05-09"), "enddate", d("2024-05-10"), "createtime", new Date(106L * 60000L)));
        // Its start and end differ, so an exact one-day match finds nothing on either day.
        assertNull(helper.getAttConfirmWithDate(900L, d("2024-05-09")));
    }

    @Test
    public void billObjectOfAnyRecordById() {
        // A revoked, non-effective record is still loaded by id, so this loader applies no status
        // filter.
        DynamicObject rec = record(120L, 0L, "4", "0", "2024-05-06");
        entry(rec, "entryentity", "attitem", 501L, "value", 2);
        // Saved again after adding the entry line, so the entry is in the stored row the helper
        // reads.
        MemoryStore.save(rec);
        DynamicObject bill = helper.loadAttConfirmBillDyWithAttConfId(120L);
        assertEquals("4", bill.getString("status"));
        assertEquals(501L, bill.getDynamicObjectCollection("entryentity").get(0).getLong("attitem.id"));
        // An unknown id and id 0 both give null.
        assertNull(helper.loadAttConfirmBillDyWithAttConfId(121L));
        assertNull(helper.loadAttConfirmBillDyWithAttConfId(0L));
    }
}
