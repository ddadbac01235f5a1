/*
 * Checks PersonHomePCBusiness, which opens forms from the personal PC home page. These are a modal
 * problem-detail form built from the serialized problem list in the page cache, and application
 * forms for an abnormal attendance record chosen by the code of an AbnormalDealModel. Tests seed
 * an in-memory store through Rows.save, row, entry and MemoryStore after resetting it. They then
 * read what the view showed through getShownForms and getTipNotifications. Application forms need
 * a person row of user 7 with attendance files; without them only tips appear, and a
 * BillReplaceExtPlugin registered with HRPlugInProxyFactory can rewrite the show parameter before
 * the form opens.
 */
package kd.wtc.wtss.business.servicehelper.pc;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;

/** Opening forms from the personal PC home page: the problem detail and the application forms. */
public class PersonHomePCBusinessTest {

    /**
     * One shared instance; all per-test state lives in the store and in the view built by seed().
     */
    private final PersonHomePCBusiness business = PersonHomePCBusiness.getInstance();

    private FormView view;

    @Before
    public void seed() {
        // Clears the in-memory store so rows saved by one test never reach the next.
        Rows.reset();
        // The view acts as the home form "wtss_personhomepc" of app "wtss", the parent of every
        // form opened below.
        FormShowParameter home = new FormShowParameter();
        home.setFormId("wtss_personhomepc");
        home.setAppId("wtss");
        view = new FormView(home);
    }

    /**
     * Parses a yyyy-MM-dd text into a Date through WTCDateUtils.
     */
    private static Date day(String ymd) {
        return WTCDateUtils.str2Date(ymd, "yyyy-MM-dd");
    }

    /** Person 300 of the logged-in user with two files; file boid 902 (version 912) starts last. */
    private void seedPersonWithFiles() {
        save("hrpi_person", 300L, "user", 7L, "name", "Ann");
        // 911 and 912 are version ids and 901 and 902 their boids; 912 starts 2024-01-01, later
        // than 911, and runs to 2999-12-31.
        save("wtp_attfilebase", 911L, "boid", 901L, "attperson", 300L, "startdate", day("2023-01-01"), "enddate", day("2023-12-31"));
        save("wtp_attfilebase", 912L, "boid", 902L, "attperson", 300L, "startdate", day("2024-01-01"), "enddate", day("2999-12-31"));
    }

    @Test
    public void problemDetailOpensTheCachedProblemAtSeq() {
        DynamicObject modifier = save("bos_user", 5L, "name", "Admin");
        Date modified = day("2024-04-01");
        // The modifier and modify time set only on problem 31 let the test see them passed to the
        // opened form.
        save("wtp_attcommproblem", 31L, "index", 2, "question", "Q31", "answer_tag", "A31", "modifier", modifier, "modifytime", modified);
        save("wtp_attcommproblem", 32L, "index", 1, "question", "Q32", "answer_tag", "A32");
        DynamicObject rule = row("wtp_mobilerule", 20L, "workspace", "A");
        entry(rule, "attcommproblem", "fbasedataid_id", 31L);
        entry(rule, "attcommproblem", "fbasedataid_id", 32L);
        MemoryStore.save(rule);
        save("wtp_mobilescheme", 10L, "staffmobilerule", rule);
        // the home form caches the problems of its rule, in display order [32, 31]
        view.getPageCache().put("cache_commproblem", SerializationUtils.serializeToBase64(
                SchemaServiceHelper.getInstance().getSchemeForHome(10L, "A").getCommProblems()));

        // seq counts from 1 in display order, so 2 picks the second cached problem, 31.
        business.goToProblemDetail(view, 2);

        assertEquals(1, view.getShownForms().size());
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtss_problemdetail", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // Question, answer, modifier name, time and id are all copied from problem 31 into custom
        // parameters.
        assertEquals("Q31", shown.getCustomParam("question"));
        assertEquals("A31", shown.getCustomParam("answer_tag"));
        assertEquals("Admin", shown.getCustomParam("modifier"));
        assertEquals(modified, shown.getCustomParam("modifytime"));
        assertEquals(31L, shown.getCustomParam("pkid"));
    }

    @Test
    public void problemDetailWithoutProblemsOpensNothingAndASeqOutsideThrows() {
        // Neither a page cache without the key nor an empty cached list opens a form or throws.
        business.goToProblemDetail(view, 1);
        view.getPageCache().put("cache_commproblem", SerializationUtils.serializeToBase64(new ArrayList<>()));
        business.goToProblemDetail(view, 1);
        assertTrue(view.getShownForms().isEmpty());

        save("wtp_attcommproblem", 31L, "question", "Q31");
        DynamicObject rule = row("wtp_mobilerule", 20L, "workspace", "A");
        entry(rule, "attcommproblem", "fbasedataid_id", 31L);
        MemoryStore.save(rule);
        save("wtp_mobilescheme", 10L, "staffmobilerule", rule);
        view.getPageCache().put("cache_commproblem", SerializationUtils.serializeToBase64(
                SchemaServiceHelper.getInstance().getSchemeForHome(10L, "A").getCommProblems()));
        try {
            // With one cached problem, seq 2 is past the end and throws IndexOutOfBoundsException
            // before any form is shown.
            business.goToProblemDetail(view, 2);
            throw new AssertionError("seq 2 of one problem must throw");
        } catch (IndexOutOfBoundsException expected) {
            assertTrue(view.getShownForms().isEmpty());
        }
    }

    @Test
    public void supplementarySignAbnormalOpensTheSignFormWithTheNewestFile() {
        seedPersonWithFiles();
        // The abnormal code and date decide both the form to open and its caption.
        AbnormalDealModel abnormal = new AbnormalDealModel("1050_S", "2024-05-06");

        business.showAddNewFormForAbnormal(view, abnormal);

        assertEquals(1, view.getShownForms().size());
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("wtpm_supsignself", shown.getFormId());
        // Application forms open in a new main tab, unlike the modal problem detail.
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("0", shown.getCustomParam("applytyperadio"));
        // attfilebasef7 carries the version id of the file that starts last (912), attfile its
        // boid (902), and idList the version ids of both files in order.
        assertEquals(912L, shown.getCustomParam("attfilebasef7"));
        assertEquals(300L, shown.getCustomParam("personid"));
        assertEquals(902L, shown.getCustomParam("attfile"));
        assertEquals(Arrays.asList(911L, 912L), shown.getCustomParam("idList"));
        assertEquals(Boolean.TRUE, shown.getCustomParam("isAbnormal"));
        // The whole AbnormalDealModel travels as a Base64 string and is read back here to check
        // its date.
        AbnormalDealModel passed = (AbnormalDealModel) SerializationUtils.deSerializeFromBase64(
                (String) shown.getCustomParam("abnormalDetail"));
        assertEquals("2024-05-06", passed.getAbnormalDate());
        // The caption is the abnormal date's MM-dd, here 05-06 from 2024-05-06, followed by 补签申请.
        assertEquals("05-06补签申请", shown.getCaption());
    }

    @Test
    public void otherMethodsOpenTheirFormWithoutAbnormalDetailAndAPluginFormWins() {
        seedPersonWithFiles();
        // showAddNewForm with another code opens its own form, marked as abnormal but with no
        // serialized detail and no caption.
        business.showAddNewForm(view, new AbnormalDealModel("1010_S", "2024-05-06"));
        FormShowParameter leave = view.getShownForms().get(0);
        assertEquals("wtabm_vaapplyself", leave.getFormId());
        assertEquals(Boolean.TRUE, leave.getCustomParam("isAbnormal"));
        assertNull(leave.getCustomParam("abnormalDetail"));
        assertNull(leave.getCaption());

        // Registered under the extension interface name, the plugin changes the form id before the
        // form is shown.
        HRPlugInProxyFactory.register("kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin", new BillReplaceExtPlugin() {
            @Override
            public void beforeShowApplyPage(kd.sdk.wtc.wtss.business.homepage.BeforeShowApplyPageEvent event) {
                event.getFormShowParameter().setFormId("ext_supsign");
            }
        });
        business.showAddNewFormForAbnormal(view, new AbnormalDealModel("1050_S", "2024-05-06"));
        FormShowParameter replaced = view.getShownForms().get(1);
        assertEquals("ext_supsign", replaced.getFormId());
        // Once the plugin has replaced the form, the shown parameter carries no isAbnormal flag.
        assertNull(replaced.getCustomParam("isAbnormal"));
    }

    @Test
    public void withoutPersonOrFileATipIsShownAndNothingOpens() {
        // With no person for the user, the only result is the onboarding tip.
        business.showAddNewFormForAbnormal(view, new AbnormalDealModel("1010_S", "2024-05-06"));
        assertEquals(Arrays.asList("您未完成入职，请先完成入职。"), view.getTipNotifications());

        save("hrpi_person", 300L, "user", 7L);
        // A person without attendance files gives no show parameter at all.
        assertNull(business.getBillShowParameter("wtss", "wtabm_vaapplyself", view));
        business.showAddNewFormForAbnormal(view, new AbnormalDealModel("1050_S", "2024-05-06"));
        // The tip is at index 2 because earlier calls in this test have already queued tips.
        assertEquals("您当前组织下未创建考勤档案，请先创建考勤档案。", view.getTipNotifications().get(2));
        assertTrue(view.getShownForms().isEmpty());
        // the deprecated form has no view and opens nothing
        seedPersonWithFiles();
        assertNull(business.getBillShowParameter("wtabm_vaapplyself"));
    }
}
