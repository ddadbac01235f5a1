/*
 * Builds, caches and reuses the query parameters for an attendance statistics form, then loads day
 * or period statistics and fills a detail entry grid. getCacheAttStatisticQueryParam(IFormView,
 * ...) returns the page-cached parameter when there is one. Otherwise it resolves the current user
 * and collects the admin orgs they are in charge of on the chosen date, after an extension plugin
 * may rewrite that list. It then resolves a rule, assembles a DAILY parameter and stores it in the
 * page cache as JSON under CACHE_STA_QUERY_PARAM. Later calls read that cache back, and
 * getDayOrPeriodStatisticData stores its results under a second key chosen by statistic type.
 */
package kd.wtc.wtss.business.attstatistics;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtss.business.teamhome.AfterInitAttStatisticAdminOrgEvent;
import kd.sdk.wtc.wtss.business.teamhome.AttStatisticAdminOrgParam;
import kd.sdk.wtc.wtss.business.teamhome.AttStatisticQueryExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.mobile.TeamHomeHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.business.servicehelper.mobile.MobileTeamHomeBusiness;
import kd.wtc.wtss.common.constants.team.target.TargetConst;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.dto.mobilehome.AttendanceDataModel;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * Stateless apart from the logger; all per-page state lives in the IPageCache passed in, keyed by
 * CACHE_STA_QUERY_PARAM and the two statistic keys used in getDayOrPeriodStatisticData.
 */
public class AttStatisticsFormService {


    private static final Log LOG = LogFactory.getLog(AttStatisticsFormService.class);

    /**
     * Page cache key holding the JSON form of AttStatisticQueryParam; it is written by
     * cacheAttStatisticQueryParam and read by both getCacheAttStatisticQueryParam overloads.
     */
    public static final String CACHE_STA_QUERY_PARAM = "cache_sta_query_param";

    /**
     * Obtains the instance through WTCAppContextHelper rather than constructing one, so callers go
     * through whatever bean the application context provides.
     */
    public static AttStatisticsFormService getInstance() {
        return WTCAppContextHelper.getBean(AttStatisticsFormService.class);
    }


    /**
     * 缓存查询参数
     *
     * @param pageCache              pageCache
     * @param attStatisticQueryParam attStatisticQueryParam
     */
    public void cacheAttStatisticQueryParam(IPageCache pageCache, AttStatisticQueryParam attStatisticQueryParam) {
        // Called before the period lookup below, which reads getAttFileMap().keySet() from this
        // same parameter object.
        AttStatisticsServiceHelper.getInstance().getAndSetStaticsFileBoIdMap(attStatisticQueryParam);
        //补充查询缓存期间+日历类型+年度
        Set<Long> periodEntryIdSet = AttStatisticsServiceHelper.getInstance().getPeriodEntryIdSet(
                attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate(),
                attStatisticQueryParam.getAttFileMap().keySet());
        // The period entry ids are set on the parameter before it is serialized, so the cached
        // JSON carries them and readers of the cache need not look them up again.
        attStatisticQueryParam.setPeriodEntrySet(periodEntryIdSet);
        String cacheQueryParamStr = SerializationUtils.toJsonString(attStatisticQueryParam);
        if (LOG.isDebugEnabled()) {
            LOG.debug("cacheAttStatisticQueryParam {}", cacheQueryParamStr);
        }
        // Overwrites any earlier value under the same key, so the cache always holds the most
        // recently built parameter.
        pageCache.put(CACHE_STA_QUERY_PARAM, cacheQueryParamStr);
    }

    /**
     * 获取查询缓存
     *
     * @param pageCache pageCache
     * @return AttStatisticQueryParam
     */
    public AttStatisticQueryParam getCacheAttStatisticQueryParam(IPageCache pageCache) {
        // A missing key and an empty string both lead to null, which the overload taking IFormView
        // treats as the signal to rebuild the parameter from scratch.
        String cacheStr = pageCache.get(CACHE_STA_QUERY_PARAM);
        if (HRStringUtils.isNotEmpty(cacheStr)) {
            return SerializationUtils.fromJsonString(cacheStr, AttStatisticQueryParam.class);
        }
        return null;
    }

    /**
     * For callers that require an existing cache: instead of returning null they get a
     * KDBizException whose message asks the user to refresh the page, and reloading the page lets
     * the parameter be built again.
     */
    public AttStatisticQueryParam getCacheAttStatisticQueryParamEx(IPageCache pageCache) {
        AttStatisticQueryParam cacheAttStatisticQueryParam = getCacheAttStatisticQueryParam(pageCache);
        if (cacheAttStatisticQueryParam == null) {
            throw new KDBizException(ResManager.loadKDString("数据已变更，请刷新页面。",
                    "AttStatisticsFormService_0", "wtc-wtss-business"));
        }
        return cacheAttStatisticQueryParam;
    }

    /**
     * 根据缓存、人员等条件获取一份新的查询参数
     *
     * @param iFormView iFormView
     * @return AttStatisticQueryParam
     */
    public AttStatisticQueryParam getCacheAttStatisticQueryParam(IFormView iFormView, StaCombinationTerminal staCombinationTerminal) {
        //1、如果存在缓存直接返回，否则重新进行查询参数
        AttStatisticQueryParam cacheAttStatisticQueryParam = getCacheAttStatisticQueryParam(iFormView.getPageCache());
        // A cache hit skips every lookup below, so changes to the user's orgs or rule are not seen
        // until the cache entry is replaced.
        if (cacheAttStatisticQueryParam != null) {
            return cacheAttStatisticQueryParam;
        }
        //2-1、通过当前登陆人获取档案（行政组织/默认日期/规则），如果未获取到，需要提示
        Long personId = MobileCommonServiceHelper.getInstance().getUserId();
        // Both null and 0 count as no user; an error notification is shown and null returned, so
        // callers must handle a null parameter.
        if (personId == null || personId == 0L) {
            iFormView.showErrorNotification(ResManager.loadKDString("您无有效的考勤档案，请联系管理员。",
                    "AttStatisticsFormService_1", "wtc-wtss-business"));
            return null;
        }


        // Midnight of the date from WTSSDateUtils.getLastDate();
        // collectAdminOrgIdByPersonIdPlusMap computes the same value on its own for its date
        // filter.
        Date chooseDate = WTCDateUtils.getZeroDate(WTSSDateUtils.getLastDate());
        //2、校验排班档案和规则信息。
        List<Long> allAdminOrgIdList = new ArrayList<>(1);

        //2-3、排班接口等，所需的入参
        Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap = new HashMap<>();
        // Both collections are output arguments: the list receives every admin org id whose record
        // covers the date, and the map groups those records by org id.
        collectAdminOrgIdByPersonIdPlusMap(iFormView, allAdminOrgIdList, adminOrgIdByPersonIdPlusMap);
        // The map is empty either when the person has no records at all, in which case
        // collectAdminOrgIdByPersonIdPlusMap has already shown its own message, or when no
        // record's effdt..leffdt range contains the chosen date.
        if (WTCCollections.isEmpty(adminOrgIdByPersonIdPlusMap)) {
            iFormView.showErrorNotification(ResManager.loadKDString("当前没有负责的部门，暂时无法查询到日统计或期间统计数据。",
                    "AttStatisticsFormService_3", "wtc-wtss-business"));
            return null;
        }

        //2-3、通过人员、组织、日期，获取规则，校验规则
        List<Long> matchAdminOrgIdList = Lists.newArrayListWithExpectedSize(1);
        // getRuleIdByAdminOrgId fills this list and matchAdminOrgIdList as output arguments; only
        // the first error message is shown to the user.
        List<String> errMsgList = new ArrayList<>(2);
        //根据规则分组时，按照自助规则维度来分组，如果规则相同，只取第一个组织
        long ruleId = MobileTeamHomeBusiness.getInstance().getRuleIdByAdminOrgId(allAdminOrgIdList,
                matchAdminOrgIdList, errMsgList);
        if (!CollectionUtils.isEmpty(errMsgList)) {
            iFormView.showErrorNotification(errMsgList.get(0));
            return null;
        }
        // A rule id of 0 is treated as no self-service scheme configured, and building stops with
        // null.
        if (ruleId == 0L) {
            iFormView.showErrorNotification(ResManager.loadKDString("未配置假勤自助方案，请联系管理员。",
                    "AttStatisticsFormService_4", "wtc-wtss-business"));
            return null;
        }
        // The first org id that getRuleIdByAdminOrgId added to matchAdminOrgIdList becomes the
        // affiliate admin org of the query.
        long affiliateAdminOrgId = matchAdminOrgIdList.get(0);
        //3、组装组装查询参数
        AttStatisticQueryParam attStatisticQueryParam = getAttStatisticQueryParam(personId, chooseDate, ruleId,
                affiliateAdminOrgId, staCombinationTerminal, allAdminOrgIdList);
        //处理头像对应的档案及其它
        AttStatisticsServiceHelper.getInstance().getAndSetStaticsFileBoIdMap(attStatisticQueryParam);
        //校验是否展示易板,公共查询时有默认值
        Object control = iFormView.getControl("daychartflex");
        // The board flag is only set when the form contains the daychartflex control; on other
        // forms showBoard keeps its default on the parameter.
        if (control != null) {
            attStatisticQueryParam.setShowBoard(TeamHomeHelper.isShowBoardByPkid(ruleId));
            iFormView.setVisible(attStatisticQueryParam.isShowBoard(), "daychartflex");
        }
        //处理负责的时间段,查档案，用于跨部门的校验
        attStatisticQueryParam.setAdminOrgIdByPersonIdPlusMap(adminOrgIdByPersonIdPlusMap);
        //存入查询参数
        cacheAttStatisticQueryParam(iFormView.getPageCache(), attStatisticQueryParam);
        return attStatisticQueryParam;
    }

    /**
     * Reads the current user's org assignment records, lets the plugin rewrite them, and keeps
     * only the records whose date range contains the chosen date.
     */
    public void collectAdminOrgIdByPersonIdPlusMap(IFormView iFormView, List<Long> allAdminOrgIdList,
                                                   Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap) {
        Long personId = MobileCommonServiceHelper.getInstance().getUserId();
        Date chooseDate = WTCDateUtils.getZeroDate(WTSSDateUtils.getLastDate());
        // Each record is a map with the keys adminorg, effdt and leffdt, which the loop below
        // casts to Long, Date and Date.
        List<Map<String, Object>> allAdminOrgIdByPersonIdPlus = MobileHomePageBusiness.getInstance().getAllAdminOrgIdByPersonIdPlus(personId);
        //扩展初始化的adminOrgIdByPersonId
        extInitAdminOrg(personId, allAdminOrgIdByPersonIdPlus);
        // Checked after the plugin runs, so a plugin that empties the list triggers this message,
        // and one that adds entries to an empty list avoids it.
        if (WTCCollections.isEmpty(allAdminOrgIdByPersonIdPlus)) {
            iFormView.showErrorNotification(ResManager.loadKDString("您还未有负责部门，请联系管理员。", "AttStatisticsFormService_2", "wtc-wtss-business"));
            return;
        }
        //在成员的任职档案维度,依然按部门分组

        for (Map<String, Object> adminOrgIdByPersonIdPlus : allAdminOrgIdByPersonIdPlus) {
            //过滤当天
            Date effDt = (Date) adminOrgIdByPersonIdPlus.get("effdt");
            Date leFfDt = (Date) adminOrgIdByPersonIdPlus.get("leffdt");
            Long adminOrgId = (Long) adminOrgIdByPersonIdPlus.get("adminorg");
            // Both bounds count: a record whose effdt or leffdt equals chooseDate is kept. A
            // record missing either date is skipped.
            if (null != effDt && leFfDt != null
                    && (!chooseDate.before(effDt) && !chooseDate.after(leFfDt))) {
                // An org with several records covering the date is added once per record, so this
                // list can hold the same id more than once.
                allAdminOrgIdList.add(adminOrgId);
                //时分秒也要，所以用 yyyy-MM-dd HH:mm:ss
                adminOrgIdByPersonIdPlus.put("leffdt", WTCDateUtils.date2Str(leFfDt, "yyyy-MM-dd HH:mm:ss"));
                adminOrgIdByPersonIdPlus.put("effdt", WTCDateUtils.date2Str(effDt, "yyyy-MM-dd HH:mm:ss"));
                // Groups the kept records by org id: the first record for an org creates its list,
                // and later records for the same org are appended to it.
                List<Map<String, Object>> tuples = adminOrgIdByPersonIdPlusMap.get(adminOrgId);
                if (WTCCollections.isNotEmpty(tuples)) {
                    tuples.add(adminOrgIdByPersonIdPlus);
                } else {
                    tuples = new ArrayList<>();
                    tuples.add(adminOrgIdByPersonIdPlus);
                    adminOrgIdByPersonIdPlusMap.put(adminOrgId, tuples);
                }
            }

        }
    }

    /**
     * 扩展初始化的组织人员
     *
     * @param personId               添加日志 personId
     * @param adminOrgIdByPersonId   要填充的组织
     */
    private void extInitAdminOrg(Long personId, List<Map<String, Object>> adminOrgIdByPersonId) {
        // The proxy is looked up by the plugin interface and its fully qualified name; when no
        // plugin is registered the whole method leaves the list untouched.
        WTCPluginProxy<AttStatisticQueryExtPlugin> statisticQueryExtPluginProxy = WTCPluginProxyFactory.create(
                AttStatisticQueryExtPlugin.class, "kd.sdk.wtc.wtss.business.teamhome.AttStatisticQueryExtPlugin");

        if (statisticQueryExtPluginProxy.hasPlugin()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("extInitAdminOrg start personId{},AdminOrgIdList{}", personId,
                        JSON.toJSONString(adminOrgIdByPersonId));
            }
            // 初始化事件
            AfterInitAttStatisticAdminOrgEvent afterInitAttStatisticAdminOrgEvent
                    = new AfterInitAttStatisticAdminOrgEvent();
            afterInitAttStatisticAdminOrgEvent.setCurrentPersonId(personId);
            List<AttStatisticAdminOrgParam> adminOrgParamArrayList
                    = new ArrayList<>(adminOrgIdByPersonId.size());
            afterInitAttStatisticAdminOrgEvent.setAttStatisticAdminOrgParams(adminOrgParamArrayList);
            for (Map<String, Object> adminOrgObjectMap : adminOrgIdByPersonId) {
                AttStatisticAdminOrgParam attStatisticAdminOrgParam = new AttStatisticAdminOrgParam();
                // Missing values are filled before the plugin sees them: no effdt becomes
                // getMinEndDate(), no leffdt becomes getMaxEndDate(), and no adminorg becomes 0.
                Date effDt = adminOrgObjectMap.get("effdt") == null ?
                        WTCDateUtils.getMinEndDate() : (Date) adminOrgObjectMap.get("effdt");
                Date leFfDt = adminOrgObjectMap.get("leffdt") == null ?
                        WTCDateUtils.getMaxEndDate() : (Date) adminOrgObjectMap.get("leffdt");
                long adminOrgId = adminOrgObjectMap.get("adminorg") == null ?
                        0L : (Long) adminOrgObjectMap.get("adminorg");
                attStatisticAdminOrgParam.setBoId(adminOrgId);
                attStatisticAdminOrgParam.setStartDate(WTCDateUtils.toLocalDate(effDt));
                attStatisticAdminOrgParam.setEndDate(WTCDateUtils.toLocalDate(leFfDt));
                //任务档案上的生效失效日期，和开始结束日期一致
                adminOrgParamArrayList.add(attStatisticAdminOrgParam);
            }
            // 执行插件
            statisticQueryExtPluginProxy.invokeReplace(extPlugin -> extPlugin.afterInitAdminOrg(afterInitAttStatisticAdminOrgEvent));
            //拼装回 adminOrgIdByPersonId
            adminOrgIdByPersonId.clear();
            // The caller's list is cleared and rebuilt from whatever params the event holds after
            // the plugin ran, so the plugin can add, drop or change entries. Each rebuilt map has
            // all three keys, and null dates from the plugin become the min/max dates, so they
            // pass the date filter in collectAdminOrgIdByPersonIdPlusMap instead of being skipped.
            for (AttStatisticAdminOrgParam attStatisticAdminOrgParam :
                    afterInitAttStatisticAdminOrgEvent.getAttStatisticAdminOrgParams()) {
                // A fresh map per param, so none of the maps that were passed in are reused after
                // the rebuild.
                Map<String, Object> map = new HashMap<>(16);
                long boId = attStatisticAdminOrgParam.getBoId();
                map.put("adminorg", boId);
                map.put("effdt", attStatisticAdminOrgParam.getStartDate() == null ?
                        WTCDateUtils.getMinEndDate() : WTCDateUtils.toDate(attStatisticAdminOrgParam.getStartDate()));
                map.put("leffdt", attStatisticAdminOrgParam.getEndDate() == null ?
                        WTCDateUtils.getMaxEndDate() : WTCDateUtils.toDate(attStatisticAdminOrgParam.getEndDate()));
                adminOrgIdByPersonId.add(map);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("extInitAdminOrg end personId{},AdminOrgIdList{}", personId,
                        JSON.toJSONString(adminOrgIdByPersonId));
            }
        }
    }


    /**
     * 获取查询参数
     *
     * @param personId             personId
     * @param chooseDate           chooseDate
     * @param ruleId               ruleId
     * @param affiliateAdminOrgId  affiliateAdminOrgId
     * @param staCombinationTerminal staCombinationTerminal
     * @param allAdminOrgIdList      allAdminOrgIdList
     * @return AttStatisticQueryParam
     */
    private AttStatisticQueryParam getAttStatisticQueryParam(Long personId, Date chooseDate,
                                                             long ruleId, long affiliateAdminOrgId,
                                                             StaCombinationTerminal staCombinationTerminal,
                                                             List<Long> allAdminOrgIdList) {
        // Assembles a new parameter that holds only the values passed in plus derived dates; the
        // file map and admin-org map are set by the caller afterwards.
        AttStatisticQueryParam attStatisticQueryParam = new AttStatisticQueryParam();
        attStatisticQueryParam.setPersonId(personId);
        attStatisticQueryParam.setRuleId(ruleId);
        attStatisticQueryParam.setAffiliateAdminOrgId(affiliateAdminOrgId);
        attStatisticQueryParam.setQueryDate(chooseDate);
        // Start and end of the query range are both derived from chooseDate by
        // AttStatisticQueryParam.thenTupleDate.
        Tuple<Date, Date> tupleDate = AttStatisticQueryParam.thenTupleDate(chooseDate);
        attStatisticQueryParam.setQueryStartDate(tupleDate.getKey());
        attStatisticQueryParam.setQueryEndDate(tupleDate.getValue());
        //补充查询缓存期间+日历类型+年度
        Set<Long> periodEntryIdSet = AttStatisticsServiceHelper.getInstance().getPeriodEntryIdSet(
                attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate(),
                attStatisticQueryParam.getAttFileMap().keySet());
        // This period set is computed before the caller runs getAndSetStaticsFileBoIdMap;
        // cacheAttStatisticQueryParam computes it again after that call and stores the result.
        attStatisticQueryParam.setPeriodEntrySet(periodEntryIdSet);
        // A freshly built parameter always starts as a daily statistic; a switch to PERIOD has to
        // be made on the parameter later.
        attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.DAILY);
        attStatisticQueryParam.setStaCombinationTerminal(staCombinationTerminal);
        attStatisticQueryParam.setAllAdminOrgIdList(allAdminOrgIdList);
        return attStatisticQueryParam;

    }

    //=================  日统计  期间统计  =====================================================

    /**
     * 获取日或者期间统计数据
     *
     * @return List<AttDataSourceModel>
     */
    public List<AttDataSourceModel> getDayOrPeriodStatisticData(AttStatisticQueryParam attStatisticQueryParam
            , IFormView iFormView) {
        //1、查询数据
        //此处更新组合覆盖属性值
        attStatisticQueryParam.setStaCombinationConfProEnum(StaCombinationConfProEnum.ATT_STATISTICS);

        // The service implementation is chosen by the statistic type on the parameter, so the same
        // call serves both daily and period queries.
        IAttStatisticsService attStatisticsService = AttStatisticsServiceHelper.getInstance().getAttStatisticsService(attStatisticQueryParam.getStaTypeEnum());
        List<AttDataSourceModel> attStatisticsData = attStatisticsService.getAttStatisticsData(attStatisticQueryParam);
        // Daily and period results are cached under separate keys, so switching type does not
        // overwrite the other's data; any other type is returned but not cached.
        if (StaTypeEnum.DAILY == attStatisticQueryParam.getStaTypeEnum()) {
            iFormView.getPageCache().put("cache_id_daystatistic", SerializationUtils.toJsonString(attStatisticsData));
        } else if (StaTypeEnum.PERIOD == attStatisticQueryParam.getStaTypeEnum()) {
            iFormView.getPageCache().put("cache_id_perstatistic", SerializationUtils.toJsonString(attStatisticsData));
        }
        return attStatisticsData;
    }


    /**
     * 获取到勤数据
     *
     * @param queryDate      queryDate
     * @param attFileBoIdSet attFileBoIdSet
     * @return AttendanceDataModel
     */
    public AttendanceDataModel getAttendanceDataModel(Date queryDate, Set<Long> attFileBoIdSet) {
        // An empty model is returned when there is no date or no file ids, and the helper is not
        // queried at all in that case.
        AttendanceDataModel attendanceData = new AttendanceDataModel();
        if (queryDate == null || WTCCollections.isEmpty(attFileBoIdSet)) {
            return attendanceData;
        }

        // The tuple's key becomes the actual attendance value and its value becomes the expected
        // value.
        Tuple<Integer, Integer> resultTuple = AttStatisticsServiceHelper.getInstance().queryResultTuple(queryDate, attFileBoIdSet);
        attendanceData.setValueActual(resultTuple.getKey());
        attendanceData.setValueShould(resultTuple.getValue());
        return attendanceData;
    }

    public void fillEntityDetail(IDataModel thisModel, IFormView view, String entity, String clickUnit, String dataStr
            , List<AttDataSourceDetailsModel> resultList) {
        // On an empty list the method returns before deleting rows, so the grid keeps whatever
        // rows it showed before.
        if (CollectionUtils.isEmpty(resultList)) {
            return;
        }
        //转化为统一的模型
        AbstractFormDataModel model = (AbstractFormDataModel) thisModel;
        // Existing rows are removed first, so the batch below replaces the entry contents instead
        // of appending to them.
        model.deleteEntryData(entity);
        TableValueSetter vs = new TableValueSetter();
        // The loop index i is both the row added by addRow and the row index passed to every set
        // call, so values land on the matching row.
        for (int i = 0; i < resultList.size(); i++) {
            AttDataSourceDetailsModel attDataSourceDetailsModel = resultList.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("detailname", attDataSourceDetailsModel.getPersonName(), i);
            tableValueSetter.set("detailno", attDataSourceDetailsModel.getPersonNumber(), i);

            tableValueSetter.set("org", attDataSourceDetailsModel.getOrg(), i);
            tableValueSetter.set("company", attDataSourceDetailsModel.getCompany(), i);
            tableValueSetter.set("affiliateadminorg", attDataSourceDetailsModel.getAffiliateAdminOrg(), i);
            tableValueSetter.set("job", attDataSourceDetailsModel.getJob(), i);
            tableValueSetter.set("position", attDataSourceDetailsModel.getPosition(), i);
            tableValueSetter.set("attdate", dataStr, i);
            tableValueSetter.set("unit", clickUnit, i);
            //有的超过了三位小数，显示效果不好
            BigDecimal bigDecimal = BigDecimal.valueOf(attDataSourceDetailsModel.getStaValue());
            String attDataSourceValueStr = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros().toPlainString();
            tableValueSetter.set("detailvalue", attDataSourceValueStr, i);
        }
        // All rows are created in one batch call, and the view is then refreshed for this entity
        // so the grid shows them.
        model.batchCreateNewEntryRow(entity, vs);
        view.updateView(entity);
    }


    /**
     * 明细中的日期字段 在月份维度是没有意义的，所以修改显示
     *
     * @param staTypeEnum   staTypeEnum
     * @param entryGridName entryGridName
     * @param view          view
     */
    public void fieldNameSet(StaTypeEnum staTypeEnum, String entryGridName, IFormView view) {
        // Only PERIOD gets the month caption; DAILY, a null type or any other value gets the
        // attendance-date caption.
        boolean bePeriod = (StaTypeEnum.PERIOD == staTypeEnum);
        EntryGrid entryGrid = view.getControl(entryGridName);
        // When the form has no grid with this name the method returns without doing anything.
        if (null == entryGrid) {
            return;
        }
        List<FieldEdit> fieldEdits = entryGrid.getFieldEdits();
        fieldEdits.forEach(d -> {
            // Only the attdate column has its caption changed; all other columns keep their
            // captions.
            if ("attdate".equals(d.getFieldKey())) {
                if (bePeriod) {
                    d.setCaption(new LocaleString(TargetConst.COL_MONTH_NAME.loadKDString()));
                } else {
                    d.setCaption(new LocaleString(TargetConst.COL_ATTDATE.loadKDString()));
                }
            }
        });
    }

}
