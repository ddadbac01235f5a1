/*
 * Exercises the team home business singleton against an in-memory store. seed writes rule 20 in
 * workspace A and rule 21 in workspace B with selected bills. It also writes scheme 10, whose
 * condition is org=500 and which has admin org entry 300 and team rule 21, and names admin org 300
 * "Sales". The tests cover rule lookup from a file map and from a list of departments, the period
 * push into a custom control, permission orgs derived from grants, and opening the
 * apply-for-others page. They also cover the quick entry and bill list checks. The view is given a
 * show parameter so that the forms it opens and its error notifications can be read back.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static kd.wtc.wtss.Rows.entry;
import static kd.wtc.wtss.Rows.row;
import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtss.Rows;
import kd.wtc.wtss.common.dto.mobilehome.PeriodModel;

/** Team rule, team period push, team rule by department, org lookups, apply for others. */
public class MobileTeamHomeBusinessTest {

    private final MobileTeamHomeBusiness biz = MobileTeamHomeBusiness.getInstance();
    private final FormView view = new FormView(new FormShowParameter());

    /**
     * The scheme is built with row() so its admin org entry can be added before MemoryStore.save
     * stores both together. teamRule is either a saved rule row or a bare id such as 20L.
     */
    private static void scheme(long id, Object teamRule) {
        DynamicObject scheme = row("wtp_mobilescheme", id, "condition", "org=500", "teammobilerule", teamRule);
        entry(scheme, "adminorgentry", "adminorgname", 300L);
        MemoryStore.save(scheme);
    }

    /**
     * Every grant is for user 7 and differs only in app, entity, item and org.
     */
    private static void grant(long id, String app, String entity, String item, long org) {
        save("perm_grant", id, "user", 7L, "app", app, "entity", entity, "permitem", item, "org", org);
    }

    @Before
    public void seed() {
        Rows.reset();
        save("wtp_mobilerule", 20L, "workspace", "A");
        // save returns the stored row, which then becomes the scheme's team rule.
        scheme(10L, save("wtp_mobilerule", 21L, "workspace", "B", "selectedbill", ",A,C"));
        save("haos_adminorghr", 300L, "name", "Sales");
    }

    @Test
    public void teamRuleOfTheFileAndTeamPeriodPush() {
        Map<String, String> file = new HashMap<>();
        file.put("org", "500");
        // Org 500 meets the condition org=500 and gives rule 21. Org 501 and a null map both give
        // 0.
        assertEquals(21L, biz.getRuleId(file));
        file.put("org", "501");
        assertEquals(0L, biz.getRuleId(file));
        assertEquals(0L, biz.getRuleId(null));
        CustomControl ctl = new CustomControl();
        PeriodModel model = new PeriodModel();
        biz.periodDataInit(model, ctl);
        // The same model instance is pushed as "args" inside the control's data.
        assertSame(model, ((Map<?, ?>) ctl.getData()).get("args"));
    }

    @Test
    public void teamRuleByDepartmentsFillsTheMatchedOrgs() {
        List<Long> matched = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // 302 is in no scheme, while 300 matches scheme 10 and gives rule 21, so only 300 is added
        // to matched.
        assertEquals(21L, biz.getRuleIdByAdminOrgId(Arrays.asList(302L, 300L), matched, errors));
        assertEquals(Collections.singletonList(300L), matched);
        assertTrue(errors.isEmpty());
        assertEquals(0L, biz.getRuleIdByAdminOrgId(Collections.singletonList(302L), null));
        assertEquals(0L, biz.getRuleIdByAdminOrgId(Collections.<Long>emptyList(), null));
        // With a second scheme on org 300, that org matches again and is appended to the same
        // list. The result becomes 0 and the error reports the workspace mismatch.
        scheme(9L, 20L); // a team scheme pointing at a workspace-A rule
        assertEquals(0L, biz.getRuleIdByAdminOrgId(Collections.singletonList(300L), matched, errors));
        assertEquals(Arrays.asList(300L, 300L), matched);
        assertTrue(errors.get(0).startsWith("假勤自助方案的作业空间与假勤自助规则不一致"));
        // The range ends now and starts three calendar months earlier.
        Date[] range = biz.getLatestThreeMonthStartAndEndDate();
        Calendar c = Calendar.getInstance();
        c.setTime(range[1]);
        c.add(Calendar.MONTH, -3);
        assertEquals(c.getTime(), range[0]);
        assertTrue(Math.abs(range[1].getTime() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void orgLookups() {
        assertEquals("Sales", biz.getOrgName(300L));
        // Without grants, both permission lookups give 0.
        assertEquals(0L, biz.getPermOrg());
        assertEquals(0L, biz.getPermAdminRootOrg());
        save("wtp_attfilebase", 900L, "org", 500L, "affiliateadminorg", 302L);
        save("wtp_attfilebase", 901L, "org", 500L, "affiliateadminorg", 300L);
        save("wtp_attfilebase", 902L, "org", 600L, "affiliateadminorg", 200L);
        grant(1L, "wtam", "wtp_attfilebase", "47150e89000000ac", 500L);
        // A grant on org 500 gives 100000 as the permission org and 300 as the admin root, and a
        // later grant on org 100 changes the permission org to 100.
        assertEquals(100000L, biz.getPermOrg());
        assertEquals(300L, biz.getPermAdminRootOrg());
        grant(2L, "wtam", "wtp_attfilebase", "47150e89000000ac", 100L);
        assertEquals(100L, biz.getPermOrg());
    }

    @Test
    public void applyForOthersOpensTheContainerOnceWithinTwoSeconds() {
        grant(1L, "wtss", "wtabm_vaapply", "47156aff000000ac", 300L);
        assertTrue(biz.canApplyOtherForNew("wtabm_vaapplyself"));
        // Two calls in quick succession open the form only once.
        biz.toApplyPage("wtabm_vaapplyself", view, 21L);
        biz.toApplyPage("wtabm_vaapplyself", view, 21L);
        assertEquals(1, view.getShownForms().size());
        FormShowParameter shown = view.getShownForms().get(0);
        // The container opens with billapplyType "1" and sourceApp "teamTime" under app wtss.
        assertEquals("wtabm_vaapplymob/wtss/1/teamTime", shown.getFormId() + "/" + shown.getAppId() + "/"
                + shown.getCustomParam("billapplyType") + "/" + shown.getCustomParam("sourceApp"));
        // Rule 21 has selected bills and rule 20 has none.
        assertTrue(biz.isShowBillQuickEntry(21L));
        assertFalse(biz.isShowBillQuickEntry(20L));
        // the bill list needs a view right on a management form
        grant(2L, "wtss", "wtabm_vaapplyself", "47150e89000000ac", 0L);
        assertFalse(biz.isShowBillList("wtss"));
        grant(3L, "wtss", "wtabm_vaapply", "47150e89000000ac", 0L);
        assertTrue(biz.isShowBillList("wtss"));
    }

    @Test
    public void withoutTheRightOnlyTheRulesBillTypesComplain() {
        // A wtam grant does not count, whereas a wtss grant on all orgs (org 0) does.
        grant(1L, "wtam", "wtom_overtimeapplybill", "47156aff000000ac", 0L);
        assertFalse(biz.canApplyOtherForNew("wtom_x"));
        biz.toApplyPage("wtom_otbillself", view, 21L);
        // The message names the bill type that lacks the right.
        assertEquals(Collections.singletonList("无“加班”的“新增”权限，请联系管理员。"), view.getErrorNotifications());
        FormView other = new FormView(new FormShowParameter());
        // A supplement-sign bill neither reports an error nor opens a form.
        biz.toApplyPage("wtpm_supsignself", other, 21L);
        assertTrue(other.getErrorNotifications().isEmpty() && other.getShownForms().isEmpty());
        // a right on all orgs is a right
        grant(2L, "wtss", "wtom_overtimeapplybill", "47156aff000000ac", 0L);
        assertTrue(biz.canApplyOtherForNew("wtom_x"));
    }
}
