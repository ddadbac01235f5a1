/*
 * Tests the privacy statement gate in front of the mobile home page. handlePrivacyCheck looks up
 * the statement for the page and the current language in hrcs_privacystatement. If the user has
 * not signed it, the content, name, id and isAgree=false go into the show parameter. If the user
 * has signed, nothing is added, and if no statement is found or the lookup fails, the open is
 * cancelled with a message. setContent copies the statement into the "htmlap" Html control,
 * signPrivacy records a signature for the current user, and showMobileForm opens a mobile form.
 * seed registers zh_CN as language 3 and en_US as language 4.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.wtc.wtss.Rows;

/** The privacy statement gate of the mobile home page. */
public class PrivacyHelperTest {

    private static final String PAGE = "wtss_mobilehomepage";
    /**
     * This is the cancel message expected when no statement fits the page and language.
     */
    private static final String CONFIGURE = "请联系系统管理员，配置隐私声明。";

    @Before
    public void seed() {
        Rows.reset();
        save("inte_language", 3L, "number", "zh_CN");
        save("inte_language", 4L, "number", "en_US");
    }

    /**
     * A new parameter is built on every call, so each open reflects only the current store and
     * user.
     */
    private static PreOpenFormEventArgs open() {
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId(PAGE);
        PreOpenFormEventArgs evt = new PreOpenFormEventArgs(p);
        PrivacyHelper.handlePrivacyCheck(evt);
        return evt;
    }

    private static FormShowParameter param(PreOpenFormEventArgs evt) {
        return (FormShowParameter) evt.getSource();
    }

    @Test
    public void unsignedStatementIsShownThenSignedAndAgreed() {
        save("hrcs_privacystatement", 54L, "name", "Policy EN", "content", "<p>EN</p>", "page", PAGE, "language", 4L);
        save("hrcs_privacystatement", 55L, "name", "Privacy", "content", "<p>Policy</p>", "page", PAGE, "language", 3L);
        // With the default request context the locale id is 3, so statement 55 is picked over the
        // en_US statement 54.
        assertEquals(Long.valueOf(3L), PrivacyHelper.getLocaleId());

        PreOpenFormEventArgs evt = open();
        assertFalse(evt.isCancel());
        FormShowParameter p = param(evt);
        assertEquals("<p>Policy</p>", p.getCustomParam("content"));
        assertEquals("Privacy", p.getCustomParam("name"));
        assertEquals(55L, ((Number) p.getCustomParam("id")).longValue());
        // isAgree false marks a statement the user still has to sign.
        assertEquals(Boolean.FALSE, p.getCustomParam("isAgree"));

        FormView view = new FormView(p);
        Html html = view.addControl("htmlap", new Html());
        // setContent reads the statement through the id custom param.
        PrivacyHelper.setContent(view);
        assertEquals("<p>Policy</p>", html.getContent());
        // item1 of the returned pair reports whether the signing succeeded.
        assertTrue(PrivacyHelper.signPrivacy(view).item1);
        assertTrue(view.getErrorNotifications().isEmpty());

        PreOpenFormEventArgs again = open();
        assertFalse(again.isCancel());
        // Once signed, the open adds neither isAgree nor content.
        assertFalse(param(again).getCustomParams().containsKey("isAgree"));
        assertNull(param(again).getCustomParam("content"));

        // the signature is the signing user's: another user still gets the statement
        RequestContext.set(8L, 100L);
        assertEquals(Boolean.FALSE, param(open()).getCustomParam("isAgree"));
        // Signing by id records the signature for user 8, the current user.
        assertTrue(PrivacyHelper.signPrivacy(55L).item1);
        assertFalse(param(open()).getCustomParams().containsKey("isAgree"));

        PrivacyHelper.showMobileForm(view, "wtss_privacy", ShowType.Modal, Collections.singletonMap("k", (Object) "v"));
        FormShowParameter shown = view.getShownForms().get(0);
        assertTrue(shown instanceof MobileFormShowParameter);
        assertEquals("wtss_privacy", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("v", shown.getCustomParam("k"));
    }

    @Test
    public void missingOrFailingStatementCancelsTheOpen() {
        // a statement only for another language is no statement for this one
        save("hrcs_privacystatement", 54L, "content", "<p>EN</p>", "page", PAGE, "language", 4L);
        PreOpenFormEventArgs none = open();
        assertTrue(none.isCancel());
        assertEquals(CONFIGURE, none.getCancelMessage());
        // A cancelled open also sets formName to the failure text.
        assertEquals("操作失败", param(none).getCustomParam("formName"));

        // a statement for every language is taken
        save("hrcs_privacystatement", 56L, "content", "<p>All</p>", "page", PAGE, "language", 0L);
        assertEquals("<p>All</p>", param(open()).getCustomParam("content"));

        // two statements for one page and language: the service fails
        save("hrcs_privacystatement", 57L, "content", "<p>Two</p>", "page", PAGE, "language", 0L);
        PreOpenFormEventArgs failed = open();
        assertTrue(failed.isCancel());
        assertEquals("系统异常：隐私声明接口异常，请稍后重试。", failed.getCancelMessage());
    }

    @Test
    public void failedSigningIsNotified() {
        // Without an id param, signing fails and the user is notified.
        FormView noId = new FormView(new MobileFormShowParameter());
        assertFalse(PrivacyHelper.signPrivacy(noId).item1);
        assertEquals(Collections.singletonList("签署失败，请稍后再试。"), noId.getErrorNotifications());

        MobileFormShowParameter p = new MobileFormShowParameter();
        // No statement 99 exists, so setContent leaves the Html empty and the signing error quotes
        // the id.
        p.setCustomParam("id", "99");
        FormView unknown = new FormView(p);
        Html html = unknown.addControl("htmlap", new Html());
        PrivacyHelper.setContent(unknown);
        assertNull(html.getContent());
        assertFalse(PrivacyHelper.signPrivacy(unknown).item1);
        assertTrue(unknown.getErrorNotifications().get(0).contains("99"));
    }
}
