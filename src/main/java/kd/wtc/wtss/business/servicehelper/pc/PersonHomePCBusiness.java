/*
 * Singleton service behind a PC personal attendance home page that opens two kinds of forms.
 * goToProblemDetail reads a serialized list of common problems from the page cache, loads the
 * chosen one and opens it in a modal. showAddNewFormForAbnormal maps an abnormal-handling method
 * to a bill form, first lets an extension plugin replace the page, and otherwise asks
 * getBillShowParameter for a parameter preset with the current user and attendance file.
 * getBillShowParameter shows a tip and returns null when there is no view, no user id or no
 * attendance file, and callers then open nothing.
 */
package kd.wtc.wtss.business.servicehelper.pc;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtbs.common.enums.WTCApplyType;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BeforeShowApplyPageEvent;
import kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtss.common.dto.MobileHomeConf;
import kd.wtc.wtss.common.dto.mobilehome.AbnormalDealMethodModel;

public class PersonHomePCBusiness {

    private PersonHomePCBusiness() {
    }

    /**
     * 获取单例实例
     *
     * @return PersonHomePCBusiness 实例
     */
    public static PersonHomePCBusiness getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 单例持有类
     */
    private static class Instance {
        /**
         * The holder class is loaded on the first getInstance call, and JVM class initialization
         * creates the single instance exactly once.
         */
        private final static PersonHomePCBusiness INSTANCE = new PersonHomePCBusiness();
    }

    /**
     * seq is 1-based: seq 1 opens element 0 of the cached list, and a seq outside the list throws
     * IndexOutOfBoundsException.
     */
    public void goToProblemDetail(IFormView view, int seq) {
        String problemString = view.getPageCache().get("cache_commproblem");
        if (StringUtils.isEmpty(problemString)) {
            return;
        }
        // The cache holds the problem list as a Base64-serialized object; a missing value or empty
        // list opens nothing.
        List<MobileHomeConf.CommProblem> problems = (List<MobileHomeConf.CommProblem>) SerializationUtils.deSerializeFromBase64(problemString);
        if (CollectionUtils.isEmpty(problems)) {
            return;
        }
        Long pkId = problems.get(seq - 1).getId();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("wtss_problemdetail");
        Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(16);
        //设置传参信息
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attcommproblem");
        DynamicObject problemObject = serviceHelper.queryOne(pkId);
        // A problem deleted since the list was cached opens nothing.
        if (problemObject == null) {
            return;
        }
        customParams.put("question", problemObject.get("question"));
        customParams.put("answer_tag", problemObject.get("answer_tag"));
        // The modifier's name is read through the modifier reference, so only the name is passed
        // to the detail form.
        customParams.put("modifier", problemObject.getString("modifier.name"));
        customParams.put("modifytime", problemObject.get("modifytime"));
        customParams.put("pkid", pkId);
        showParameter.setCustomParams(customParams);
        view.showForm(showParameter);
    }


    @Deprecated
    public void showAddNewForm(IFormView view, AbnormalDealModel abnormalDealModel) {
        showAddNewFormForAbnormal(view, abnormalDealModel);
    }

    public void showAddNewFormForAbnormal(IFormView view, AbnormalDealModel abnormalDealModel) {
        // The method id selects the PC form id, which in turn selects the bill type passed to the
        // extension event.
        String formId = AbnormalDealMethodModel.APPLY_ID_MAP_PC.get(abnormalDealModel.getMethodId());
        WTCBillType billType = BillCommonService.getInstance().BILL_TYPE_MAP.get(formId);
        BeforeShowApplyPageEvent beforeShowApplyPageEvent = new BeforeShowApplyPageEvent(billType, WTCApplyType.SELF, new BillShowParameter());
        WTCPluginProxy<BillReplaceExtPlugin> proxy = WTCPluginProxyFactory.create(BillReplaceExtPlugin.class, "kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin");
        // Replacing plugins receive the event and may change its show parameter and form id before
        // it is read below.
        proxy.invokeReplace(plugin -> plugin.beforeShowApplyPage(beforeShowApplyPageEvent));
        FormShowParameter showParameter = beforeShowApplyPageEvent.getFormShowParameter();
        // When a plugin has supplied a form id, its parameter is shown and the default bill setup
        // below is skipped.
        if (BillCommonService.getInstance().hasFormId(beforeShowApplyPageEvent)) {
            view.showForm(showParameter);
            return;
        }

        BillShowParameter formShowParameter = getBillShowParameter(view.getFormShowParameter().getAppId(), formId, view);
        if (formShowParameter == null) {
            return;
        }
        // Each default-path form opened from here is flagged as coming from abnormal handling.
        formShowParameter.setCustomParam("isAbnormal", Boolean.TRUE);

        // Only method "1050_S" passes the serialized abnormal record and gets a caption built from
        // characters 5 to 9 of the abnormal date, the month-day part of a yyyy-MM-dd string.
        if (StringUtils.equals(abnormalDealModel.getMethodId(), "1050_S")) {
            formShowParameter.setCustomParam("abnormalDetail", SerializationUtils.serializeToBase64(abnormalDealModel));
            //补签申请按照异常日期取月日作为标题
            formShowParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("%s补签申请", "MobileHomePageFormPlugin_1", "wtc-wtss-formplugin", new Object[0]), StringUtils.substring(abnormalDealModel.getAbnormalDate(), 5, 10)));
        }

        view.showForm(formShowParameter);
    }


    @Deprecated
    public BillShowParameter getBillShowParameter(String formId) {
        // Passes a null view, which the three-argument overload answers with null.
        return getBillShowParameter(null, formId, null);
    }

    public BillShowParameter getBillShowParameter(String appId, String formId, IFormView view) {
        if (view == null) {
            return null;
        }
        // A user with no id gets the onboarding tip and no form.
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        if (Objects.isNull(userId)) {
            view.showTipNotification(ResManager.loadKDString("您未完成入职，请先完成入职。", "PersonHomePCBusiness_2", "wtc-wtss-business", new Object[0]));
            return null;
        }

        // The ids come back as a list of attendance-file versions for this user, app and form; an
        // empty list gets the tip to create a file.
        List<Long> top1IdList = BillUnifyService.getCurrUserAttFileTop1Ver(userId, appId, formId, "attfilebasef7");
        if (CollectionUtils.isEmpty(top1IdList)) {
            view.showTipNotification(ResManager.loadKDString("您当前组织下未创建考勤档案，请先创建考勤档案。", "PersonHomePCBusiness_1", "wtc-wtss-business", new Object[0]));
            return null;
        }
        // The last id in the list becomes the preset attendance file.
        Long attFileId = top1IdList.get(top1IdList.size() - 1);

        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //设置默认的申请类型
        formShowParameter.setCustomParam("applytyperadio", "0");
        //设置默认的考勤档案F7
        formShowParameter.setCustomParam("attfilebasef7", attFileId);
        //设置默认申请人员
        formShowParameter.setCustomParam("personid", userId);
        // The version id is turned into its business id, and the first result fills the attfile
        // parameter.
        List<Long> boids = AttFileF7Utils.batchQueryAttFileBoidByVid(Collections.singletonList(attFileId));
        formShowParameter.setCustomParam("attfile", boids.get(0));
        // The whole id list is passed along with the single preset file.
        formShowParameter.setCustomParam("idList", top1IdList);
        return formShowParameter;
    }
}
