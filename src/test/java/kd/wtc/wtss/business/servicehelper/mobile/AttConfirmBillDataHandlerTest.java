/*
 * Checks how the mobile confirm-bill handler turns bill entry rows into table rows. A null mode
 * fills the plain attitem columns, and a modify-type code fills diff_ columns with a matching
 * suffix. The unit caption is looked up from the unit combo declared on the item type in seed().
 * Rows that lack the item for the chosen mode are dropped, while kept rows carry the index of
 * their position in the input list.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.mcontrol.mobtable.MobTableRowData;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.business.attstatistics.AttConfirmServiceHelper;

/** The mobile confirm-bill item table. */
public class AttConfirmBillDataHandlerTest {

    /**
     * These two columns are the ones whose keys appear first in every row's value map, as the key
     * lists at the end show.
     */
    private final MobTablePackageDataHandlerArgs args = new MobTablePackageDataHandlerArgs(
            Arrays.asList(new MobTableColumn("attitemname"), new MobTableColumn("attitemresult")));
    private DynamicObject late;

    @Before
    public void seed() {
        Rows.reset();
        // Item 1010 stores the unit code "A". Declaring the combo on its type before saving lets
        // the handler map the code "A" to the caption "次" and the code "B" to "分钟".
        late = row("wtbd_attitem", 1010L, "name", new LocaleString("Late"), "unit", "A");
        ComboProp unit = new ComboProp("unit");
        unit.addItem(new ValueMapItem("A", new LocaleString("次")));
        unit.addItem(new ValueMapItem("B", new LocaleString("分钟")));
        late.getDynamicObjectType().declare(unit);
        MemoryStore.save(late);
    }

    @Test
    public void confirmBillRowsBecomeTableRowsWithTheUnitCaption() {
        // The confirm record gets two entry rows, and the second has a null attitem, so only the
        // first can become a table row.
        DynamicObject record = row("wtp_attconfirmrecord", 77L, "attfile", 900L, "type", "1", "status", "1", "datastatus", "1");
        entry(record, "entryentity", "attitem", late, "value", new BigDecimal(2), "latestvalue", new BigDecimal(3), "lastvalue", BigDecimal.ONE);
        entry(record, "entryentity", "attitem", null, "value", BigDecimal.TEN);
        MemoryStore.save(record);
        List<DynamicObject> rows = AttConfirmServiceHelper.instance().loadAttConfirmBillDyWithAttConfId(77L)
                .getDynamicObjectCollection("entryentity");

        // A null mode selects the plain columns (attitemname, attitemresult, attitemunit,
        // attitemlatestresult, attitemlastresult).
        AttConfirmBillDataHandler handler = new AttConfirmBillDataHandler(rows, null);
        List<MobTableRowData> table = handler.handleData(args).getMobTableRowDataList();
        assertEquals(1, table.size());
        MobTableRowData first = table.get(0);
        assertEquals(0, first.getIndex());
        assertEquals("Late", first.getValue("attitemname"));
        assertEquals(new BigDecimal(2), first.getValue("attitemresult"));
        assertEquals("次", first.getValue("attitemunit"));
        assertEquals(new BigDecimal(3), first.getValue("attitemlatestresult"));
        assertEquals(BigDecimal.ONE, first.getValue("attitemlastresult"));
        assertTrue(handler.getFmtInfo(args).isEmpty());
    }

    @Test
    public void diffRowsTakeTheLatestValueAndTheSuffixOfTheModifyType() {
        // Each pair is a modify-type code and the suffix its diff keys get. "X" is not one of A to
        // D, so its keys carry no suffix.
        String[][] cases = {{"A", "_add"}, {"B", "_modify"}, {"C", "_remove"}, {"D", "_all"}, {"X", ""}};
        for (String[] c : cases) {
            MobTableRowData r = new AttConfirmBillDataHandler(Collections.singletonList(diffRow()), c[0])
                    .handleData(args).getMobTableRowDataList().get(0);
            assertEquals("Late", r.getValue("diff_attitem" + c[1]));
            // diff_value is read from diff_latestvalue (5), not from the row's own diff_value (0).
            assertEquals(new BigDecimal(5), r.getValue("diff_value" + c[1]));
            assertEquals(new BigDecimal(4), r.getValue("diff_lastvalue" + c[1]));
            assertEquals("次", r.getValue("diff_unit" + c[1]));
        }
    }

    @Test
    public void rowsWithoutTheModesItemAreSkippedAndKeepTheirIndex() {
        // plainOnly has only attitem and diffOnly has only diff_attitem, so each mode keeps
        // exactly one of the two rows.
        DynamicObject plainOnly = row("wtam_attconfirmbill", 0L, "attitem", late, "value", BigDecimal.ONE);
        // This item has no unit, so its unit caption comes out as "".
        DynamicObject noUnitItem = row("wtbd_attitem", 1020L, "name", "Absent");
        DynamicObject diffOnly = row("wtam_attconfirmbill", 0L, "diff_attitem", noUnitItem, "diff_latestvalue", BigDecimal.ONE);
        List<DynamicObject> rows = Arrays.asList(plainOnly, diffOnly);

        List<MobTableRowData> diff = new AttConfirmBillDataHandler(rows, "A").handleData(args).getMobTableRowDataList();
        assertEquals(1, diff.size());
        // The kept diff row reports index 1, its position in the input list, even though it is the
        // only row returned.
        assertEquals(1, diff.get(0).getIndex());
        assertEquals("Absent", diff.get(0).getValue("diff_attitem_add"));
        assertEquals("", diff.get(0).getValue("diff_unit_add"));
        // diffOnly has no diff_lastvalue, and no diff_lastvalue_add key appears. The key list
        // shows that absent values add no key.
        assertEquals(Arrays.asList("attitemname", "attitemresult", "diff_attitem_add", "diff_value_add", "diff_unit_add"),
                keys(diff.get(0)));

        List<MobTableRowData> plain = new AttConfirmBillDataHandler(rows, null).handleData(args).getMobTableRowDataList();
        assertEquals(1, plain.size());
        assertEquals(0, plain.get(0).getIndex());
        // plainOnly has no latestvalue or lastvalue, so only the unit key follows the two column
        // keys.
        assertEquals(Arrays.asList("attitemname", "attitemresult", "attitemunit"), keys(plain.get(0)));
    }

    private DynamicObject diffRow() {
        return row("wtam_attconfirmbill", 0L, "diff_attitem", late, "diff_value", BigDecimal.ZERO,
                "diff_latestvalue", new BigDecimal(5), "diff_lastvalue", new BigDecimal(4));
    }

    private static List<String> keys(MobTableRowData row) {
        // The list keeps the map's own iteration order, and the assertions compare that order
        // exactly.
        return row.getValues().keySet().stream().collect(Collectors.toList());
    }
}
