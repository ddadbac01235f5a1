/*
 * Supplies the data behind a mobile team home page as a single shared instance. It works out which
 * team rule applies, either from workspace archives or from a list of administrative org ids, and
 * which org the current user may view. It totals attendance item values for each daily data
 * source: getAttFileMap builds the file-to-person map that the per-person count needs, while the
 * summed total uses only the file ids and the item map. It also pushes period data to a custom
 * control and opens bill application pages, where canApplyOtherForNew decides between opening the
 * bill container and showing a missing-permission notice.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import kd.wtc.wtp.business.mobile.TeamHomeHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.constants.team.target.TargetConst;
import kd.wtc.wtss.common.dto.MobileHomeConf;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.PeriodModel;
import kd.wtc.wtss.common.enums.UnitDataEnum;

public class MobileTeamHomeBusiness {

    private static final Log LOG = LogFactory.getLog(MobileTeamHomeBusiness.class);
    /**
     * Values of a data source's showdimen field: "1" counts people and "2" sums values in the
     * source's own unit; any other value is also summed but is labelled as times.
     */
    private static final String STATISTIC_BY_PERSON = "1"; //按人员数量统计
    private static final String STATISTIC_BY_TIMES = "2";

    private MobileTeamHomeBusiness() {}

    public static MobileTeamHomeBusiness getInstance() {
        return MobileTeamHomeBusiness.Instance.INSTANCE;
    }

    /**
     * Holder class: the JVM initializes it, and so creates the single instance, only on the first
     * getInstance call.
     */
    private static class Instance {
        private static final MobileTeamHomeBusiness INSTANCE = new MobileTeamHomeBusiness();
    }

    /**
     * Returns 0 when archives is null or when no rule is found for the scheme resolved with
     * workspace "B"; otherwise returns the id of the rule tied to that scheme.
     */
    public long getRuleId(Map<String, String> archives) {
        if (archives == null){
            LOG.info("teamhome archives is null");
            return 0L;
        }
        long schemeId = MobileHomePageBusiness.getInstance().getSchemeIdWithWorkspace(archives, "B");
        LOG.info("teamhome schemeId is {}",schemeId);
        DynamicObject ruleByScheme = SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, "B");
        if (ruleByScheme == null) {
            LOG.info("teamhome ruleByScheme is null");
            return 0L;
        }
        return ruleByScheme.getLong("id");
    }

    /**
     * Keys each file by its boid and maps it to its attperson id, and returns null rather than an
     * empty map for a null or empty list. Collectors.toMap throws IllegalStateException if two
     * entries share a boid.
     */
    public Map<Long, Long> getAttFileMap(List<DynamicObject> attFileList) {
        if (CollectionUtils.isEmpty(attFileList)) {
            return null;
        }
        return attFileList.stream().collect(Collectors.toMap(v -> v.getLong("boid"), v -> v.getLong("attperson.id")));
    }

    /**
     * 汇总各考勤数据源的统计值
     * @return
     */
    public List<AttDataSourceModel> getAttStatisticsSumValue(Map<Long, Long> attFileMap, DynamicObject[] dailySources, List<Long> attFileBoids, Map<Long, Map<Long, Double>> attItemMap) {
        // Builds one model per daily source, in array order. An empty attItemMap gives 0 for every
        // source without reading attFileBoids.
        List<AttDataSourceModel> resultList = new ArrayList<>(dailySources.length);
        AttDataSourceModel attDataSourceModel;
        for (DynamicObject dailySource : dailySources) {
            attDataSourceModel = new AttDataSourceModel();
            attDataSourceModel.setAttDataSourceId(dailySource.getLong("id"));
            String showDimen = dailySource.getString("showdimen");
            Double sum;
            if (STATISTIC_BY_PERSON.equals(showDimen)){ //按人员
                if (WTCCollections.isEmpty(attItemMap)) {
                    sum = 0.0;
                } else {
                    sum = getAttStatisticsSumValueByPerson(attFileMap, attFileBoids, attItemMap, dailySource);
                }
                LOG.info("STATISTIC_BY_PERSON sum={}", sum);
                attDataSourceModel.setUnit(TargetConst.PERSON_NAME.loadKDString());
            } else {
                if (WTCCollections.isEmpty(attItemMap)) {
                    sum = 0.0;
                } else {
                    sum = getAttStatisticsSumValueByTime(attFileBoids, attItemMap, dailySource);
                }
                // Within the summing branch, "2" takes its unit label from the source's unit code,
                // while any other showdimen value gets the times label.
                if (STATISTIC_BY_TIMES.equals(showDimen)) {
                    attDataSourceModel.setUnit(UnitDataEnum.getRetDesc(dailySource.getString("unit")));
                    LOG.info("STATISTIC_BY_TIMES sum={}", sum);
                } else {
                    attDataSourceModel.setUnit(TargetConst.TIMES_NAME.loadKDString());
                    LOG.info("sum={}", sum);
                }
            }

            // Going through String.valueOf gives the BigDecimal the double's short decimal form,
            // which is then rounded half-up to 3 places with trailing zeros stripped: 2.0 becomes
            // "2", 7.25 stays "7.25" and 1.23456 becomes "1.235".
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(sum));
            String sumStr = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            attDataSourceModel.setAttDataSourceValue(sumStr);
            attDataSourceModel.setAttDataSourceName(dailySource.getString("name"));

            resultList.add(attDataSourceModel);
        }
        return resultList;
    }

    /**
     * 按人员数统计
     * @param attFileMap
     * @param attFileBoids
     * @param attItemMap
     * @param dailySource
     * @return
     */
    public Double getAttStatisticsSumValueByPerson(Map<Long, Long> attFileMap, List<Long> attFileBoids, Map<Long, Map<Long, Double>> attItemMap, DynamicObject dailySource) {
        LOG.info("getAttStatisticsSumValueByPerson attFileBoids ={},attItemMap={}", attFileBoids, attItemMap);
        // Holds attperson ids, so a person reached through several files is counted once; the
        // result is the number of distinct people with at least one non-zero value among the
        // source's items.
        HashSet<Long> count = new HashSet<>();
        for (Long attFileBoid : attFileBoids) {
            Map<Long, Double> itemMap = attItemMap.get(attFileBoid);
            if (itemMap != null) {
                DynamicObjectCollection dailySourceEntries = dailySource.getDynamicObjectCollection("entryentity");
                Long attPersonId = attFileMap.get(attFileBoid);
                // The item ids are rebuilt from the source's entry rows for each file, and rows
                // without an attitem are skipped.
                List<Long> attitemIds = dailySourceEntries.stream().filter(ds -> null != ds.getDynamicObject("attitem")).map(ds -> ds.getDynamicObject("attitem").getLong("id")).collect(Collectors.toList());
                for (Long attitemId : attitemIds) {
                    Double attitemValue = itemMap.get(attitemId);
                    // Leaves the item loop at the first non-zero value because the person is
                    // already counted: items {A: 0, B: 1.5} count the person once.
                    if (attitemValue != null && Double.compare(attitemValue, 0) != 0) {
                        count.add(attPersonId);
                        break;
                    }
                }
            }
        }
        return new Double(count.size());
    }

    /**
     * 按照时长或者次数统计的
     * @param attFileBoids
     * @param attItemMap
     * @param dailySource
     * @return
     */
    public Double getAttStatisticsSumValueByTime(List<Long> attFileBoids, Map<Long, Map<Long, Double>> attItemMap, DynamicObject dailySource) {
        // Adds every non-null value of the source's items across all files; for example, two files
        // with item A = 2.5 and 1.0 give 3.5. Files missing from attItemMap add nothing, and an
        // item id listed in several entry rows is added once per row.
        Double sum = 0.0;
        for (Long attFileBoid : attFileBoids) {
            Map<Long, Double> itemMap = attItemMap.get(attFileBoid);
            if (itemMap != null) {
                DynamicObjectCollection dailySourceEntries = dailySource.getDynamicObjectCollection("entryentity");
                List<Long> attitemIds = dailySourceEntries.stream().filter(ds -> null != ds.getDynamicObject("attitem")).map(ds -> ds.getDynamicObject("attitem").getLong("id")).collect(Collectors.toList());
                for(Long attitemId: attitemIds) {
                    Double attitemValue = itemMap.get(attitemId);
                    if (attitemValue != null) {
                        sum = sum + attitemValue;
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Looks up the administrative org's name by id; if queryOne finds no row, the getString call
     * throws NullPointerException.
     */
    public String getOrgName(long orgId){
        QFilter qFilter = new QFilter("id", "=", orgId);
        HRBaseServiceHelper bosOrgHelper = new HRBaseServiceHelper("haos_adminorghr");
        DynamicObject bosOrgInfos = bosOrgHelper.queryOne("name", qFilter.toArray());
        return bosOrgInfos.getString("name");
    }

    /**
     * 获取当前用户有权限的顶层组织
     * @return
     */
    @Deprecated
    public long getPermOrg(){
        // Returns 0 when the user can view no org. Otherwise it returns the request context's org
        // if that org is among the permitted ones, else the fixed value 100000.
        long orgId = 0L;
        //获取当前用户的：！查看！权限下的所有组织
        HasPermOrgResult allPermOrg = WTCPermUtils.getAllPermOrgs("wtam", "wtp_attfilebase");
        if(allPermOrg != null && (allPermOrg.hasAllOrgPerm() || !WTCCollections.isEmpty(allPermOrg.getHasPermOrgs()))){
            LOG.info("MobileTeamHomeBusiness getPermOrg:{} RequestContext orgId:{}", SerializationUtils.toJsonString(allPermOrg), RequestContext.get().getOrgId());
            if(allPermOrg.getHasPermOrgs().contains(RequestContext.get().getOrgId())) {
                orgId = RequestContext.get().getOrgId();
            }
            if(orgId < 1){
                orgId = 100000L;
            }

        }else{
            LOG.info("MobileTeamHomeBusiness getPermOrg is null");
        }
        return orgId;
    }

    /**
     * 获取当前用户的查看权限的顶层组织
     * @return
     */
    public long getPermAdminRootOrg(){
        // Returns the numerically smallest permitted admin org id, or 0 when there is none.
        List<Long> allPermAdminOrg = WTCPermUtils.getPermAdminOrgIds("wtam", "wtp_attfilebase",
                "affiliateadminorg", "47150e89000000ac", false);
        LOG.info("MobileTeamHomeBusiness getPermAdminRootOrg:{}", allPermAdminOrg);
        if(CollectionUtils.isEmpty(allPermAdminOrg)){
            return 0L;
        }
        return allPermAdminOrg.stream().min(Long::compare).get();
    }

    /**
     * Returns [now minus three calendar months, now]; Calendar clamps the day, so from 31 May the
     * start falls on 28 or 29 February.
     */
    public Date[] getLatestThreeMonthStartAndEndDate(){
        Date[] rangeDates = new Date[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        rangeDates[1] = calendar.getTime();
        calendar.add(Calendar.MONTH, -3);
        rangeDates[0] = calendar.getTime();
        return rangeDates;
    }

    /**
     * Sends the control a payload with event "init", the period model as args and the current time
     * in milliseconds.
     */
    public void periodDataInit(PeriodModel periodModel, CustomControl customControl) {
        Map<String, Object> data = new HashMap<String, Object>(16);
        LOG.info("periodDataInit {}", SerializationUtils.toJsonString(periodModel));
        data.put("event", "init");
        data.put("args", periodModel);
        data.put("timestamp", System.currentTimeMillis());
        customControl.setData(data);
    }

    /**
     * 获取方案中层级组织对应的rule id
     * @param adminOrgIdList
     * @param matchAdminOrgIdList 【OUT】存放adminOrgIdList中在【排班类型】-【应用范围】包含的组织
     * @return
     */
    public long getRuleIdByAdminOrgId(List<Long> adminOrgIdList, List<Long> matchAdminOrgIdList) {
        return getRuleIdByAdminOrgId(adminOrgIdList, matchAdminOrgIdList, null);
    }

    /**
     * 获取方案中层级组织对应的rule id
     * @param adminOrgIdList
     * @param matchAdminOrgIdList 【OUT】存放adminOrgIdList中在【排班类型】-【应用范围】包含的组织
     * @return
     */
    public long getRuleIdByAdminOrgId(List<Long> adminOrgIdList, List<Long> matchAdminOrgIdList, List errMsgList) {
        // Returns 0 when the list is empty, when no scheme matches, or when the scheme's rule has
        // workspace "A"; in that last case the error text is also added to errMsgList if one is
        // given.
        if (CollectionUtils.isEmpty(adminOrgIdList)) {
            return 0L;
        }
        //当前行政组织对应的方案
        DynamicObject planDy = TeamHomeHelper.queryTeamMobileSchemeByAdminOrgIdList(adminOrgIdList, "id,name,teammobilerule,adminorgentry.adminorgname");
        if (planDy == null) {
            return 0L;
        }
        // Adds to the caller's list the ids from adminOrgIdList that appear in the scheme's admin
        // org entries, keeping input order and duplicates. This runs before the workspace check,
        // so the list is filled even when 0 is returned.
        if(matchAdminOrgIdList != null){
            Set<Long> planRelateAdminOrgSet = planDy.getDynamicObjectCollection("adminorgentry").stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "adminorgname")).collect(Collectors.toSet());
            adminOrgIdList.forEach(adminOrgId -> {
                if(planRelateAdminOrgSet.contains(adminOrgId)){
                    matchAdminOrgIdList.add(adminOrgId);
                }
            });
        }
        if(LOG.isInfoEnabled()){
            LOG.info("kd.wtc.wtss.business.servicehelper.mobile.MobileTeamHomeBusiness.getRuleIdByAdminOrgId planDyId:{}", planDy.getLong("id"));
        }
        //当前方案对应规则
        DynamicObject mobileRule = TeamHomeHelper.queryTeamMobileRule(WTCDynamicObjectUtils.getBaseDataId(planDy, "teammobilerule"));
        if("A".equals(mobileRule.getString("workspace"))){
            if(null != errMsgList) {
                errMsgList.add(ResManager.loadKDString("假勤自助方案的作业空间与假勤自助规则不一致，请在工时假勤规则-假勤自助方案重新设置后再试。",
                        "SchemaServiceHelper_1", "wtc-wtp-opplugin", new Object[0]));
            }
            return 0L;
        }
        return WTCDynamicObjectUtils.getBaseDataId(planDy,"teammobilerule");
    }


    /**
     * 当前组织是否需要展示单据列表
     */
    public boolean isShowBillList(String appId){
        return MobileBillPageBusiness.getInstance().hasViewRightForOther(appId);
    }

    /**
     * 规则中是否配置了单据
     * @return
     */
    public boolean isShowBillQuickEntry(long ruleId){
        // True only when the rule's team configuration lists at least one bill type.
        MobileHomeConf mobileHomeConf = SchemaServiceHelper.getInstance().queryTeamRuleBills(ruleId);
        List<MobileHomeConf.BillType> billTypes = mobileHomeConf.getBillTypes();
        return CollectionUtils.isNotEmpty(billTypes);
    }

    /**
     * 是否有为他人申请单据的权限
     */
    public boolean canApplyOtherForNew(String formId) {
        // The app number is the text before the first underscore; for example, "wtabm_x" gives
        // "wtabm", which selects the page whose permission is checked. Any other app leaves
        // pageNumber empty.
        String appNumber = StringUtils.substring(formId, 0, StringUtils.indexOf(formId, "_"));
        String pageNumber = "";
        if (StringUtils.equals(appNumber, "wtam")) {
            pageNumber = "wtam_busitripbill";
        } else if (StringUtils.equals(appNumber, "wtabm")) {
            pageNumber = "wtabm_vaapply";
        } else if (StringUtils.equals(appNumber, "wtom")) {
            pageNumber = "wtom_overtimeapplybill";
        } else if (StringUtils.equals(appNumber, "wtpm")) {
            pageNumber = "wtpm_supsignpc";
        } else if (StringUtils.equals(appNumber, "wts")) {
            pageNumber = "wts_swshiftbill";
        }

        Pair<Boolean, List<Long>> pair = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrg("wtss", pageNumber, "47156aff000000ac");
        // True with a right on all orgs or when any org is permitted.
        return Boolean.TRUE.equals(pair.getLeft()) || WTCCollections.isNotEmpty(pair.getRight());
    }

    /**
     * 跳转申请单据页面
     * @param ruleId 当前应用规则
     * */
    public void toApplyPage(String pageId, IFormView view, Long ruleId){
        //防止重复点击
        IPageCache cache = view.getPageCache();
        // Uses a page-cache timestamp to throttle clicks: a call within 2000 ms of the last
        // accepted one returns at once, otherwise the timestamp is reset and the call goes on.
        String timeStamp = cache.get("cacheTimestamp");
        if (StringUtils.isEmpty(timeStamp)) {
            cache.put("cacheTimestamp", String.valueOf(System.currentTimeMillis()));
        } else {
            long lastTimeStamp = Long.parseLong(timeStamp);
            if (System.currentTimeMillis() - lastTimeStamp < 2000) {
                return;
            }
            cache.put("cacheTimestamp", String.valueOf(System.currentTimeMillis()));
        }

        if (!StringUtils.isEmpty(pageId)) {
            String formId = MobileHomePageServiceHelper.getApplyFormId(pageId, false);
            // When the user may apply for others, the bill container opens with billapplyType 1
            // and sourceApp "teamTime". Otherwise an error notice names the bill if pageId matches
            // one of the rule's bill types, and nothing happens if none matches.
            boolean showApplyTypes = MobileTeamHomeBusiness.getInstance().canApplyOtherForNew(pageId);
            if (showApplyTypes) {
                Map<String, Object> customParams = new HashMap<>(2);
                customParams.put("billapplyType", 1);
                customParams.put("isAbnormal", false);
                customParams.put("sourceApp", "teamTime");
                BillContainerService.getInstance().openContainer("wtss", customParams, formId, view);
            } else {
                // Unboxing throws NullPointerException if ruleId is null.
                long ruleIdValue = ruleId;
                MobileHomeConf mobileHomeConf = SchemaServiceHelper.getInstance().queryTeamRuleBills(ruleIdValue);
                List<MobileHomeConf.BillType> billTypes = mobileHomeConf.getBillTypes();
                for (MobileHomeConf.BillType billType : billTypes) {
                    if (pageId.equals(billType.getEntityId())) {
                        view.showErrorNotification(ResManager.loadKDString("无“{0}”的“新增”权限，请联系管理员。", "MobileTeamHomeBusiness_0", "wtc-wtss-business", billType.getBillName()));
                        return;
                    }
                }
            }
        }
    }
}
