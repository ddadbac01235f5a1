/*
 * Manages the quick-launch apps a user sees, filtered by a mobile rule. getRuleAllApps reads the
 * rule's "selectedbill" string into the allowed app codes. getShowAppConfig intersects the current
 * user's saved "fastapp" list with them, and getUnShowAppConfig returns the remainder.
 * saveAppConfig writes the form's shown entry back as one comma-joined string per user, and
 * initFastApp fills the quick-launch entry with each shown app's picture and name.
 */
package kd.wtc.wtss.business.servicehelper.pc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtss.common.constants.StaffPCAppConfigConstants;

public class StaffPCAppConfigService {

    /**
     * Shared helpers bound to the per-user app configuration entity and the mobile rule entity.
     */
    public static HRBaseServiceHelper appConfDetailServiceHelper = new HRBaseServiceHelper("wtp_appconfdetail");
    public static HRBaseServiceHelper mobileRuleServiceHelper = new HRBaseServiceHelper("wtp_mobilerule");

    /**
     * 获取当前配置中已显示的快捷应用
     *
     * @param ruleId
     * @return List
     */
    public static List<String> getShowAppConfig(Long ruleId) {
        //获取当前配置信息
        long currentUserId = UserServiceHelper.getCurrentUserId();
        // With no saved record for the current user, every app the rule allows counts as shown.
        DynamicObject appConfDetail = appConfDetailServiceHelper.loadDynamicObject(new QFilter("user", "=", currentUserId));
        List<String> ruleAllApps = getRuleAllApps(ruleId);
        if (appConfDetail == null) {
            return ruleAllApps;
        }
        String appConfigStr = appConfDetail.getString("fastapp");
        // Apps keep the user's saved order, and saved codes the rule no longer allows are dropped.
        String[] apps = appConfigStr.split(",");
        //只保留规则中可选择的快捷应用
        List<String> resultList = new ArrayList<>(10);
        for (String app : apps) {
            if (ruleAllApps.contains(app)) {
                resultList.add(app);
            }
        }
        return resultList;
    }

    public static List<String> getUnShowAppConfig(Long ruleId) {
        List<String> allBillsList = getRuleAllApps(ruleId);
        List<String> showAppConfig = getShowAppConfig(ruleId);
        // getRuleAllApps builds a new list on each call, so removing the shown apps here changes
        // only this result.
        allBillsList.removeAll(showAppConfig);
        return allBillsList;
    }

    /**
     * 获取可选择快捷应用
     *
     * @param ruleId
     */
    public static List<String> getRuleAllApps(Long ruleId) {
        //获取当前规则
        DynamicObject mobileRule = mobileRuleServiceHelper.loadDynamicObject(new QFilter("id", "=", ruleId));
        // A null or empty "selectedbill" yields an empty list, so no app is allowed.
        String selectedBill = mobileRule.getString("selectedbill");
        if (WTCStringUtils.isEmpty(selectedBill)) {
            return new ArrayList<>();
        }
        // The first character is dropped before splitting, so a stored value such as ",A,B" yields
        // A and B.
        selectedBill = selectedBill.substring(1);
        String[] bills = selectedBill.split(",");
        //将申请单与班次调整进行调序
        rearrange(bills);
        // Only codes known to NEW_BILLNAMEMAP are kept, and duplicates are removed while keeping
        // the order of first appearance.
        return Arrays.stream(bills).filter(StaffPCAppConfigConstants.NEW_BILLNAMEMAP::containsKey).distinct().collect(Collectors.toList());
    }

    public static void saveAppConfig(IFormView view) {
        DynamicObjectCollection showEntryEntities = view.getModel().getEntryEntity("showentryentity");
        StringBuilder showAppBuilder = new StringBuilder();
        // Rows are turned from display text into bill numbers in entry order; rows "X" and "Y"
        // with numbers x and y build ",x,y".
        for (DynamicObject showEntryEntity : showEntryEntities) {
            String showText = showEntryEntity.getString("showtext");
            String showTextNumber = StaffPCAppConfigConstants.getBillNumber(showText);
            showAppBuilder.append(',').append(showTextNumber);
        }
        String showApp = showAppBuilder.toString();
        if (!"".equals(showApp)) {
            // The leading comma is cut off, giving "x,y"; an empty entry stores an empty string.
            showApp = showApp.substring(1);
        }
        long currentUserId = UserServiceHelper.getCurrentUserId();
        DynamicObject appConfDetailExist = appConfDetailServiceHelper.loadDynamicObject(new QFilter("user", "=", currentUserId));
        // A user has at most one record here, created on first save and updated afterwards.
        if (appConfDetailExist == null) {
            DynamicObject appConfDetail = appConfDetailServiceHelper.generateEmptyDynamicObject();
            appConfDetail.set("fastapp", showApp);
            appConfDetail.set("user", currentUserId);
            appConfDetailServiceHelper.saveOne(appConfDetail);
        } else {
            appConfDetailExist.set("fastapp", showApp);
            appConfDetailServiceHelper.updateOne(appConfDetailExist);
        }
    }

    /**
     * @description: 将B(申请单列表)与D(班次调整)进行调序
     * @Param: bills
     */
    public static void rearrange(String[] bills) {
        // With "A,B,D", B is at 1 and D at 2, and the swap gives "A,D,B"; the order of the others
        // does not matter. The array is changed in place, and only when both keys are found.
        int bIndex = Arrays.asList(bills).indexOf("B");
        // Both indexes are looked up in the unchanged array before any swap.
        int dIndex = Arrays.asList(bills).indexOf("D");
        if (bIndex >= 0 && dIndex >= 0) {
            bills[bIndex] = "D";
            bills[dIndex] = "B";
        }
    }

    public static void initFastApp(Long ruleId, IFormView view) {
        view.getModel().deleteEntryData("fastappentryentity");
        List<String> showAppConfig = getShowAppConfig(ruleId);
        // With no shown app the entry is hidden and the default area is left visible.
        if (showAppConfig.size() == 0) {
            view.setVisible(Boolean.FALSE, "fastappentryentity");
            return;
        }
        // Rows are created in one batch, and then values are set by index so row i matches app i.
        view.getModel().batchCreateNewEntryRow("fastappentryentity", showAppConfig.size());
        for (int index = 0; index < showAppConfig.size(); index++) {
            String imageUrl = StaffPCAppConfigConstants.BILLPICMAP.get(showAppConfig.get(index));
            view.getModel().setValue("fastpic", imageUrlTransform(imageUrl), index);
            view.getModel().setValue("fastname", StaffPCAppConfigConstants.getBillName(showAppConfig.get(index)), index);
        }
        // Once apps are listed, the default quick-launch area is hidden.
        view.setVisible(Boolean.FALSE, "quicklaunchdefaultflex");
    }

    /**
     * @description: 转换图片字符串
     * @Param: imageUrl
     */
    public static String imageUrlTransform(String imageUrl) {
        // Apps without a picture mapping get an empty URL instead of a lookup.
        if (imageUrl==null){
            return "";
        }
        String imageFullUrl = HRImageUrlUtil.getImageFullUrl(imageUrl);
        // Every occurrence of the download path segment is removed from the full URL.
        if (imageFullUrl.contains("/attachment/downloadImage")) {
            imageFullUrl = imageFullUrl.replaceAll("/attachment/downloadImage", "");
        }
        return imageFullUrl;
    }
}
