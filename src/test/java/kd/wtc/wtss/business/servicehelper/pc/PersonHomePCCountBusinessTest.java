/*
 * Checks PersonHomePCCountBusiness.setDateDetail, which fills the "entryentitycount" rows with
 * each displayed daily-detail source of the scheme's rule and the sum of that source's item values
 * recorded on one day. seed() builds a daily config with source "Late" over items 501 and 502, a
 * 2024 attendance file for person 300 and employee 800, and two day records on 2024-05-06. It also
 * creates a view with one empty count row. Tests call saveRule() to link scheme 10 to rule 20 and
 * the config, and both overloads, with and without the employee id, are expected to reach the same
 * file.
 */
package kd.wtc.wtss.business.servicehelper.pc;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.Rows;

/** The daily statistics entry of the personal PC home page. */
public class PersonHomePCCountBusinessTest {

    private static final long PERSON = 300L;
    private static final long EMPLOYEE = 800L;

    private final PersonHomePCCountBusiness business = PersonHomePCCountBusiness.getInstance();

    private FormView view;

    /**
     * Kept unsaved in a field so a test can add entries before saveRule() stores it.
     */
    private DynamicObject dailyConfig;

    @Before
    public void seed() {
        Rows.reset();
        DynamicObject late = dailySource(41L, "Late", "2", 501L, 502L);
        dailyConfig = row("wtp_dailydetconfig", 50L);
        // The single config entry is displayed with terminal "2".
        entry(dailyConfig, "entryentity", "dailydetsource", late, "display", true, "terminal", "2");
        save("wtp_attfilebase", 910L, "boid", 900L, "attperson", PERSON, "employee", EMPLOYEE,
                "startdate", day("2024-01-01"), "enddate", day("2024-12-31"));
        // These two records are the Late sum on 2024-05-06: 1.5 + 0.5 = 2.
        save("wtte_dayrecord", 1L, "attfile", 900L, "recorddate", day("2024-05-06"), "attitem", 501L, "value", "1.5");
        save("wtte_dayrecord", 2L, "attfile", 900L, "recorddate", day("2024-05-06"), "attitem", 502L, "value", "0.5");
        FormShowParameter home = new FormShowParameter();
        home.setFormId("wtss_personhomepc");
        view = new FormView(home);
        view.getModel().declareEntry("entryentitycount", "datasouname", "datasouvalue");
        // setDateDetail writes into an existing row, so one empty row is made here; deleting it is
        // tested separately.
        view.getModel().createNewEntryRow("entryentitycount");
    }

    private static Date day(String ymd) {
        return WTCDateUtils.str2Date(ymd, "yyyy-MM-dd");
    }

    /** A saved daily-detail source with its attendance items (saved too). */
    private static DynamicObject dailySource(long id, String name, String unit, long... items) {
        // Saves each attendance item first, then the source that lists them.
        DynamicObject source = row("wtp_dailydetsource", id, "name", name, "busclassify", "2", "unit", unit);
        for (long item : items) {
            entry(source, "entryentity", "attitem", save("wtbd_attitem", item, "name", "item" + item));
        }
        return MemoryStore.save(source);
    }

    /** Saves rule 20 (workspace "A") with the daily config and scheme 10 pointing at it. */
    private void saveRule() {
        // The config is saved at this moment, so entries added to it earlier in a test are
        // included.
        save("wtp_mobilescheme", 10L, "staffmobilerule", MemoryStore.save(
                row("wtp_mobilerule", 20L, "workspace", "A", "dailydetconfig", MemoryStore.save(dailyConfig))));
    }

    private List<String> rows() {
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentitycount");
        // Prints each row as "name=value", which is "null=null" for the untouched seeded row.
        return rows.stream().map(r -> r.getString("datasouname") + "=" + r.get("datasouvalue")).collect(Collectors.toList());
    }

    @Test
    public void dayDetailSumsTheItemsOfEachShownSource() {
        saveRule();
        business.setDateDetail(PERSON, "2024-05-06", 10L, view, EMPLOYEE);
        // Unit "2" adds "(小时)" to the source name, and the sum 1.5 + 0.5 shows as 2.
        assertEquals("[Late(小时)=2]", rows().toString());
        // Only the count entry is refreshed on the view.
        assertEquals("[entryentitycount]", view.getUpdatedViews().toString());
        // the older form finds the same file through the person
        business.setDateDetail(PERSON, "2024-05-06", 10L, view);
        assertEquals("[Late(小时)=2]", rows().toString());
    }

    @Test
    public void valuesRoundToTwoDecimalsAndASourceWithoutDataShowsZero() {
        DynamicObject early = dailySource(42L, "Early", null, 503L);
        // This entry has terminal "0" and still appears on this form.
        entry(dailyConfig, "entryentity", "dailydetsource", early, "display", true, "terminal", "0");
        save("wtte_dayrecord", 3L, "attfile", 900L, "recorddate", day("2024-05-06"), "attitem", 501L, "value", "1.005");
        saveRule();
        business.setDateDetail(PERSON, "2024-05-06", 10L, view, EMPLOYEE);
        // 1.5 + 0.5 + 1.005 = 3.005 -> 3.01; a source with an unknown unit keeps its bare name
        assertEquals("[Late(小时)=3.01, Early=0]", rows().toString());
    }

    @Test
    public void aDateOutsideTheFilesRaisesTheModuleError() {
        saveRule();
        for (int form = 0; form < 2; form++) {
            try {
                if (form == 0) {
                    // 2025-01-06 lies outside the file's 2024 range, so no file matches.
                    business.setDateDetail(PERSON, "2025-01-06", 10L, view, EMPLOYEE);
                } else {
                    business.setDateDetail(PERSON, "2025-01-06", 10L, view);
                }
                throw new AssertionError("no file on the date must raise");
            } catch (KDBizException expected) {
                assertEquals("已选日期范围内无正常考勤的考勤档案。", expected.getMessage());
            }
        }
        // Both overloads raise before writing, so the seeded row stays empty.
        assertEquals("[null=null]", rows().toString());
    }

    @Test
    public void theEntryIsLeftAsItIsWithoutSchemeDataOrWithoutARow() {
        // The rule here has workspace "B", so the scheme lookup finds no data.
        save("wtp_mobilescheme", 10L, "staffmobilerule", MemoryStore.save(
                row("wtp_mobilerule", 20L, "workspace", "B", "dailydetconfig", MemoryStore.save(dailyConfig))));
        business.setDateDetail(PERSON, "2024-05-06", 10L, view, EMPLOYEE);
        assertEquals("[null=null]", rows().toString());
        // Without scheme data an error notification appears and the row is left as it was.
        assertEquals(1, view.getErrorNotifications().size());

        saveRule();
        // With no row to write into, nothing is filled and no view is refreshed.
        view.getModel().deleteEntryData("entryentitycount");
        business.setDateDetail(PERSON, "2024-05-06", 10L, view, EMPLOYEE);
        assertTrue(rows().isEmpty());
        assertTrue(view.getUpdatedViews().isEmpty());
    }
}
