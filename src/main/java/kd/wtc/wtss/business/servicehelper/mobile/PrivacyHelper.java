/*
 * Runs the privacy-statement flow for the mobile home page through the hrcs IHRCSPrivacyService.
 * Before the form opens, handlePrivacyCheck queries the current user's signing state and then
 * cancels the open with a message, passes the statement content and id to the form, or lets it
 * open unchanged. The form can then render that content with setContent and sign with signPrivacy,
 * which reads the id back from the custom params and shows an error on failure. Both service calls
 * send the current user with system set to true and treat a responseCode of "200" as success.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

public class PrivacyHelper {

    /**
     * Reads the inte_language entity; it is created once in the static block at the end of the
     * class.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER;


    /**
     * 显示移动端form
     * */
    public static void showMobileForm(IFormView view, String formId, ShowType type, Map<String, Object> params) {
        // Custom params are set only when the map is non-empty, so a null or empty map leaves the
        // parameter's defaults.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(type);
        if (params != null && !params.isEmpty()) {
            showParameter.setCustomParams(params);
        }
        view.showForm(showParameter);
    }

    /**
     * 设置内容
     * @param view
     */
    public static void setContent(IFormView view) {
        // 参数
        Map<String, Object> map = view.getFormShowParameter().getCustomParams();
        // 内容
        Object content = map == null ? null : map.get("content");
        // Nothing is rendered when the params or the content are missing or empty; otherwise the
        // value is written through String.valueOf.
        if (!HRObjectUtils.isEmpty(content)) {
            Html htmlAp = view.getControl("htmlap");
            htmlAp.setConent(String.valueOf(content));
        }
    }

    /**
     * 签署
     * @param view
     * @return 结果
     */
    public static Tuple<Boolean, Object> signPrivacy(IFormView view) {
        // 参数
        Map<String, Object> map = view.getFormShowParameter().getCustomParams();
        // 主键
        Long id = HRJSONUtils.getLongValOfCustomParam(map == null ? null : map.get("id"));
        // 结果
        Tuple<Boolean, Object> result = signPrivacy(id);
        // On failure the notice uses the service's message when there is one, else a generic
        // failure text.
        if (!result.item1) {
            // 失败提示
            String errMsg = result.item2 == null ? ResManager.loadKDString("签署失败，请稍后再试。", "PrivacyHelper_1", "wtc-wtss-business", new Object[0]) : String.valueOf(result.item2);
            view.showErrorNotification(errMsg);
        }
        return result;
    }

    /**
     * 查询隐私信息
     * @param method 方法
     * @return 结果
     */
    public static Tuple<Boolean, Object> queryPrivacy(String method) {
        // 请求参数
        Map<String, Object> requestMap = new HashMap<String, Object>(16);
        // 用户
        requestMap.put("user", String.valueOf(RequestContext.get().getCurrUserId()));
        // 是否系统调用
        requestMap.put("system", Boolean.TRUE);
        // 分组：单据标识-语言ID
        Map<String, Set<Long>> group = new HashMap<String, Set<Long>>(16);
        // Groups the query by page id with a single locale, the current language's id, which is
        // null when no language record matches.
        String page = "wtss_mobilehomepage";
        Set<Long> localeSet = new HashSet<>();
        localeSet.add(getLocaleId());
        group.put(page, localeSet);
        requestMap.put("group", group);

        Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", method, new Object[]{requestMap});
        // On success only the first element of data is returned, or null when data is empty; on
        // failure item2 carries the service's errMessage, or null when there was no response.
        if (responseMap != null && "200".equals(responseMap.get("responseCode"))) {
            List<Map<String, Object>> data = (List<Map<String, Object>>) responseMap.get("data");
            Map<String, Object> dataMap = CollectionUtils.isEmpty(data) ? null : data.get(0);
            return new Tuple<>(Boolean.TRUE, dataMap);
        }
        return new Tuple<>(Boolean.FALSE, responseMap == null ? null : responseMap.get("errMessage"));
    }

    /**
     * 签署隐私信息
     * @param id 主键
     * @return 结果
     */
    public static Tuple<Boolean, Object> signPrivacy(Long id) {
        // 请求参数
        Map<String, Object> requestMap = new HashMap<String, Object>(16);
        // 用户
        requestMap.put("user", String.valueOf(RequestContext.get().getCurrUserId()));
        // 是否系统调用
        requestMap.put("system", Boolean.TRUE);
        // 主键
        requestMap.put("id", id);
        // 签署时间
        requestMap.put("modifyTime", new Date());

        // The service takes a list of sign requests; here the list holds one request, stamped with
        // the current time as modifyTime.
        List<Map<String, Object>> list = new ArrayList<>(16);
        list.add(requestMap);
        Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", "signPrivacy", new Object[]{list});
        // Success carries no payload; failure carries the service's errMessage, or null when there
        // was no response.
        return responseMap != null && "200".equals(responseMap.get("responseCode")) ? new Tuple<>(Boolean.TRUE, null) : new Tuple<>(Boolean.FALSE, responseMap == null ? null : responseMap.get("errMessage"));
    }

    /**
     * 获取语言ID
     * @return 语言ID
     */
    public static Long getLocaleId() {
        // Matches the language record whose number equals the request's language code.
        DynamicObject dy = SERVICE_HELPER.queryOne("id", new QFilter("number", "=", RequestContext.get().getLang()));
        return dy == null ? null : Long.valueOf(dy.getLong("id"));
    }

    /**
     * 处理隐私声明校验
     * @param evt
     */
    public static void handlePrivacyCheck(PreOpenFormEventArgs evt) {
        // The event source is cast to MobileFormShowParameter, so this handler only fits mobile
        // forms.
        MobileFormShowParameter showParameter = (MobileFormShowParameter) evt.getSource();
        Tuple<Boolean, Object> result = queryPrivacy("getPrivacySigningList");
        // If the query fails, the open is cancelled with an interface-error message, and a
        // successful query with no record cancels it with a request to configure the statement.
        // When isAgree is not "1", the content, name and id go to the form with isAgree false, but
        // the open is cancelled if content or id is missing. When isAgree is "1", any isAgree
        // param is removed and the form opens.
        if (result.item1) {
            Map<String, Object> respnoseMap = HRJSONUtils.convertJSONObjectToMap(result.item2);
            if (respnoseMap == null) {
                cancelForm(evt, showParameter, ResManager.loadKDString("请联系系统管理员，配置隐私声明。", "PrivacyHelper_2", "wtc-wtss-business", new Object[0]));
            } else if (!"1".equals(respnoseMap.get("isAgree"))) {
                Object content = respnoseMap.get("content");
                Object id = respnoseMap.get("id");
                if (content != null && id != null) {
                    Map<String, Object> customs = new HashMap<>(16);
                    customs.put("content", content);
                    customs.put("name", respnoseMap.get("name"));
                    customs.put("id", id);
                    customs.put("isAgree", Boolean.FALSE);
                    showParameter.getCustomParams().putAll(customs);
                } else {
                    cancelForm(evt, showParameter, ResManager.loadKDString("请联系系统管理员，配置隐私声明。", "PrivacyHelper_2", "wtc-wtss-business", new Object[0]));
                }
            } else {
                showParameter.getCustomParams().remove("isAgree");
            }
        } else {
            cancelForm(evt, showParameter, ResManager.loadKDString("系统异常：隐私声明接口异常，请稍后重试。", "PrivacyHelper_3", "wtc-wtss-business", new Object[0]));
        }
    }

    /**
     * 取消表单
     * @param evt 参数
     * @param showParameter 显示参数
     * @param content 提示内容
     */
    private static void cancelForm(PreOpenFormEventArgs evt, MobileFormShowParameter showParameter, String content) {
        // Cancels the open, sets the formName custom param to the failure title, and uses content
        // as the cancel message.
        evt.setCancel(true);
        showParameter.setCustomParam("formName", ResManager.loadKDString("操作失败", "PrivacyHelper_4", "wtc-wtss-business", new Object[0]));
        evt.setCancelMessage(String.valueOf(content));
    }

    static {
        SERVICE_HELPER = new HRBaseServiceHelper("inte_language");
    }
}
