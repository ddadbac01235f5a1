/*
 * Resolves the attendance self-service mobile rule that a mobile scheme points to for a workspace,
 * and builds from it the data the mobile homepage and summary pages show. Most public methods
 * start from queryRuleByScheme, which reads the scheme's staff or team rule reference and then
 * reloads that rule with a fixed field list. The daily-detail and quota-data methods split the
 * rule's config rows into shown and hidden DailySource lists, using a user's saved order when one
 * exists and the backend display flags otherwise. getAttItemByRule collects attendance item ids
 * from the daily sources, asks the remote attendance record service for their values per date, and
 * groups the results per date. Every instance holds its own entity helpers, and one shared
 * instance is handed out by getInstance.
 */
package kd.wtc.wtss.business.servicehelper.common;

import com.alibaba.fastjson.JSONArray;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtss.business.spi.homepage.WtssHomepageService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryConfigDetailService;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.dto.MobileHomeConf;
import kd.wtc.wtss.common.dto.summaryconf.SummaryIdBsedModel;

/**
 * Singleton reached through getInstance; the private constructor and the nested holder stop
 * callers from creating further instances.
 */
public class SchemaServiceHelper implements WtssHomepageService {

    private static final Log LOGGER = LogFactory.getLog(SchemaServiceHelper.class);

    private SchemaServiceHelper() {
    }

    /**
     * Bound to wtp_mobilerule; queryRuleByScheme, queryRuleBySchemeWithSummaryModel,
     * queryTeamRuleBills and queryRuleData read rules through it.
     */
    private final HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("wtp_mobilerule");
    /**
     * Bound to wtp_mobilescheme; both findRuleById variants read a scheme row and its rule
     * reference through it.
     */
    private final HRBaseServiceHelper schemeServiceHelper = new HRBaseServiceHelper("wtp_mobilescheme");
    /**
     * Used by setDayDataSoure, which runs one query per config row; getAttItemByRule and
     * getAbnormalConfigByRule build their own local helper for the same entity instead.
     */
    private final HRBaseServiceHelper dailySourceHelper = new HRBaseServiceHelper("wtp_dailydetsource");
    /**
     * Serves the unit lookup in queryQuotaSourceUnit, querySeqMinQuotaSource and loadQuotaSource.
     */
    private final HRBaseServiceHelper QUOTASOURCE_HELPER = new HRBaseServiceHelper("wtp_quotasource");
    /**
     * Reads the quota config that a rule's quotaconfig field references, in
     * getQTDataSourceByScheme, getQuotaItemIds and loadQuotaConfig.
     */
    private final HRBaseServiceHelper QUOTACONFIG_HELPER = new HRBaseServiceHelper("wtp_quotaconfig");

    /**
     * The holder class is initialised the first time this method runs, so the instance and its
     * helpers are created lazily, once per class loader.
     */
    public static SchemaServiceHelper getInstance() {
        return SchemaServiceHelper.Instance.INSTANCE;
    }

    /**
     * Holder idiom: the JVM's class initialisation creates INSTANCE exactly once and publishes it
     * to all threads.
     */
    private static class Instance {
        private static SchemaServiceHelper INSTANCE = new SchemaServiceHelper();

    }

    /**
     * Maps the single-letter codes stored in a daily source's comma-separated selectedbill to
     * PreDataExAttribute ids; only getAbnormalConfigByRule reads it, and any code not listed here
     * is dropped there.
     */
    private static Map<String, Long> EXTYPEMAP = new HashMap<>(8);

    static {
        EXTYPEMAP.put("A", PreDataExAttribute.PD_1010_S);
        EXTYPEMAP.put("B", PreDataExAttribute.PD_1020_S);
        EXTYPEMAP.put("C", PreDataExAttribute.PD_1040_S);
        EXTYPEMAP.put("D", PreDataExAttribute.PD_1030_S);
        EXTYPEMAP.put("E", PreDataExAttribute.PD_1050_S);
        EXTYPEMAP.put("F", PreDataExAttribute.PD_1060_S);
    }


    /**
     * 获取配置
     *
     * @param mobileSchemeId
     * @return
     */
    public DynamicObject getPerSumConfigByUser(long mobileSchemeId, String workspace) {
        // 根据当前登录用户，查询排班方案。根据排班方案，查询移动端规则。
        DynamicObject mobileRule = queryRuleByScheme(mobileSchemeId, workspace);
        // Null when the scheme row is missing or has no rule set in the field chosen for this
        // workspace.
        if (null == mobileRule) {
            return null;
        }
        // Only the personal summary config reference is returned; it is null when the rule has
        // none.
        return mobileRule.getDynamicObject("persumconfig");
    }

    /**
     * Same lookup as queryRuleByScheme; the workspace argument, not this method's name, decides
     * whether the staff or the team rule field is read.
     */
    public DynamicObject getTeamRuleByUser(long mobileSchemeId, String workspace) {
        return queryRuleByScheme(mobileSchemeId, workspace);
    }

    /**
     * 获取移动端方案，规则输出 SummaryIdBsedModel
     *
     * @param mobileSchemeId
     * @return
     */
    public SummaryIdBsedModel getSchemeAndRule(long mobileSchemeId, String workspace) {
        // The model is filled in two steps: findRuleByIdWithSummaryModel sets the scheme id
        // whenever the scheme exists, and the rule id is set below only when a rule is found, so a
        // model with a scheme id but no rule id means the scheme has no rule for this workspace.
        SummaryIdBsedModel summaryIdBsedModel = new SummaryIdBsedModel();
        // 根据当前登录用户，查询排班方案。根据排班方案，查询移动端规则。
        DynamicObject mobileRule = queryRuleBySchemeWithSummaryModel(mobileSchemeId, workspace, summaryIdBsedModel);
        if (null != mobileRule) {
            summaryIdBsedModel.setRuleId(mobileRule.getLong("id"));
        }
        return summaryIdBsedModel;
    }

    /**
     * 获取方案，规则，常用问题及常用修改单据，供考勤移动端首页使用
     *
     * @param mobileSchemeId
     * @return
     */
    public MobileHomeConf getSchemeForHome(long mobileSchemeId, String workspace) {
        // 根据当前登录用户，查询排班方案。根据排班方案，查询移动端规则。
        DynamicObject queryRule = queryRuleByScheme(mobileSchemeId, workspace);
        // Null here means no scheme or no rule, which callers must tell apart from a rule that has
        // no problems configured.
        if (null == queryRule) {
            return null;
        }
        // 2.根据移动端规则，查询该方案是在设置中显示的常用问题
        DynamicObject[] commPros = getProblemsByRule(queryRule);
        // The problems arrive already sorted by their index field, so MobileHomeConf gets them in
        // display order.
        return new MobileHomeConf(queryRule, commPros);
    }

    /**
     * 获取当前时间段明细属性值
     *
     * @param mobileSchemeId
     * @param workspace
     * @return | key        日期，比如20200312   value 是一个 list<DailySource>  其中dailySource里面包含日期，姓名，考勤项目及考勤项目值|
     */
    public Map<String, List<DailySource>> getPeriodAttItemsByScheme(long mobileSchemeId, String workspace, Long userId,
                                                                    String startDateStr, String endDateStr, int sence) {
        // Dates are parsed before the rule lookup so a bad string never blocks the query.
        Date startDate;
        Date endDate;
        try {
            startDate = HRDateTimeUtils.parseDate(startDateStr);
            endDate = HRDateTimeUtils.parseDate(endDateStr);
        } catch (ParseException e) {
            // ParseExcetion处理
            startDate = endDate = new Date();
            // On a parse failure both dates fall back to the current moment, so the query covers
            // only the current day instead of failing; only the error log records it.
            LOGGER.error("获取考勤移动端首页(startDateStr or endDateStr)日期字符串解析失败", e);
        }
        // 根据当前登录用户，查询排班方案。根据排班方案，查询移动端规则。
        DynamicObject queryRule = queryRuleByScheme(mobileSchemeId, workspace);
        if (null == queryRule) {
            return null;
        }
        // A null file map tells getAttItemByRule to resolve the attendance files itself from the
        // user's employee and the date range.
        return getAttItemByRule(null, queryRule, userId, startDate, endDate, sence);
    }


    /**
     * 获取当前时间段明细属性值
     *
     * @param mobileSchemeId
     * @param workspace
     * @return | key        日期，比如20200312   value 是一个 list<DailySource>  其中dailySource里面包含日期，姓名，考勤项目及考勤项目值|
     */
    public Map<String, List<DailySource>> getPeriodAttItems(long mobileSchemeId, String workspace, Long userId, String startDateStr, String endDateStr,
                                                            Map<Long, Tuple<Date, Date>> attfileMultBoQueryMap, int sence) {
        //判断是否为空，如果为空，直接跑出异常
        if (attfileMultBoQueryMap == null || attfileMultBoQueryMap.size() == 0) {
            // The caller's file map is checked before any parsing or query; the message key
            // matches the one getAttItemByRule throws, so callers see the same error either way.
            throw new KDBizException(ResManager.loadKDString("已选日期范围内无正常考勤的考勤档案。", "SchemaServiceHelper_0",
                    "wtc-wtss-business", new Object[0]));
        }
        Date startDate;
        Date endDate;
        try {
            startDate = HRDateTimeUtils.parseDate(startDateStr);
            endDate = HRDateTimeUtils.parseDate(endDateStr);
        } catch (ParseException e) {
            // ParseExcetion处理
            startDate = endDate = new Date();
            LOGGER.error("获取考勤移动端首页(startDateStr or endDateStr)日期字符串解析失败", e);
        }
        // 根据当前登录用户，查询排班方案。根据排班方案，查询移动端规则。
        DynamicObject queryRule = queryRuleByScheme(mobileSchemeId, workspace);
        if (null == queryRule) {
            return null;
        }
        // The supplied file map is passed through, so getAttItemByRule skips the employee lookup.
        return getAttItemByRule(attfileMultBoQueryMap, queryRule, userId, startDate, endDate, sence);
    }

    /**
     * 获取考勤项目值
     *
     * @param mobileSchemeId
     * @param workspace
     * @return
     */
    public Map<String, Object> getDataSourcesByScheme(long mobileSchemeId, String workspace, Long userId, int sence) {
        // Delegates with no view, so a workspace mismatch returns null without any notification.
        return getDataSourcesByScheme(null, mobileSchemeId, workspace, userId, sence);
    }

    public Map<String, Object> getDataSourcesByScheme(IFormView view, long mobileSchemeId, String workspace, Long userId, int sence) {
        // 根据当前登录用户，查询排班方案。根据排班方案，查询移动端规则。
        DynamicObject queryRule = queryRuleByScheme(mobileSchemeId, workspace);
        if (null == queryRule) {
            return null;
        }
        //作业空间与假勤自助规则作业空间不一致，请在假勤自助方案重新设置后再试。
        if (!StringUtils.equals(queryRule.getString("workspace"), workspace)) {
            if (null != view) {
                view.showErrorNotification(ResManager.loadKDString("假勤自助方案的作业空间与假勤自助规则不一致，请在工时假勤规则-假勤自助方案重新设置后再试。",
                        "SchemaServiceHelper_1", "wtc-wtss-business", new Object[0]));
            }
            return null;
        }

        // The map carries three keys: showList, unshowList and querySourceIds, the ids of the
        // shown sources in display order.
        Map<String, Object> returnMap = new HashMap<String, Object>(3);
        DynamicObject dailyConfig = queryRule.getDynamicObject("dailydetconfig");
        // A rule without a daily config gives a null collection; setShowList and the fallback
        // branch both check for null before iterating.
        DynamicObjectCollection dailySourceEntities = dailyConfig == null ? null : dailyConfig.getDynamicObjectCollection("entryentity");
        List<DailySource> showDailySources = new ArrayList<>(8);
        List<DailySource> unShowDailySources = new ArrayList<>(8);
        List<DailySource> showDailySourcesSort = new ArrayList<>(8);
        // The scene string is "21" for sence 1 and "20" otherwise; a row passes the terminal
        // filter when its terminal is contained in it, so terminal "2" matches both scenes, "1"
        // only sence 1 and "0" only the other scenes.
        String sceneStr = "2";
        // 1：代表手机端
        if (sence == 1) {
            sceneStr = sceneStr + "1";
        } else {
            sceneStr = sceneStr + "0";
        }
        //获取日配置的用户配置
        DynamicObject queryDay = SummaryConfigDetailService.getInstance().queryDay(userId, 2, 1);
        List<Long> dailySourceIds = new ArrayList<>(8);

        boolean isUserConfigCanWork = queryDay != null;
        if (isUserConfigCanWork) {
            List<Long> userSourceIds = SerializationUtils.fromJsonStringToList(queryDay.getString("sourcejsonstr"), Long.class);
            // A row is shown here because its source id is in the user's list, not because of its
            // backend display flag; sources with busclassify "1" are dropped by setDayDataSoure.
            setShowList(dailySourceEntities, showDailySources, unShowDailySources, sceneStr, userSourceIds);
            //按配置顺序排序
            for (long userSourceId : userSourceIds) {
                for (DailySource dailySource : showDailySources) {
                    if (dailySource.getDatasoureId() == userSourceId) {
                        showDailySourcesSort.add(dailySource);
                        dailySourceIds.add(userSourceId);
                    }
                }
            }
            //追加未在配置中的数据源
            for (DailySource dailySource : showDailySources) {
                boolean notInUserConfig = true;
                for (long userSourceId : userSourceIds) {
                    if (dailySource.getDatasoureId() == userSourceId) {
                        notInUserConfig = false;
                    }
                }
                if (notInUserConfig) {
                    showDailySourcesSort.add(dailySource);
                    dailySourceIds.add(dailySource.getDatasoureId());
                }
            }
            // Put now, but overwritten by the fallback below when the sorted list stayed empty.
            returnMap.put("showList", showDailySourcesSort);
        }

        //无用户配置或用户配置无显示项时，按后台配置
        if (!isUserConfigCanWork || showDailySourcesSort.size() == 0) {
            dailySourceIds = new ArrayList<>(8);
            showDailySources = new ArrayList<>(8);
            unShowDailySources = new ArrayList<>(8);
            //显示隐藏按照后台配置
            if (dailySourceEntities != null && dailySourceEntities.size() > 0) {
                for (DynamicObject dailySourcefather : dailySourceEntities) {
                    // 根据场景进行过滤
                    if (!sceneStr.contains(dailySourcefather.getString("terminal")) && dailySourcefather.getString("terminal") != null) {
                        continue;
                    }
                    // 重新组织考勤日明细数据源
                    boolean isShow = dailySourcefather.getBoolean("display");
                    if (isShow) {
                        setDayDataSoure(dailySourcefather, showDailySources);
                        // The id is recorded whatever the busclassify, so a source that
                        // setDayDataSoure leaves out of showList still appears in querySourceIds.
                        dailySourceIds.add(dailySourcefather.getDynamicObject("dailydetsource").getLong("id"));
                    } else {
                        setDayDataSoure(dailySourcefather, unShowDailySources);
                    }
                }
            }
            returnMap.put("showList", showDailySources);
        }
        // The hidden list comes from whichever branch built the shown list last, so the two lists
        // always agree.
        returnMap.put("unshowList", unShowDailySources);
        returnMap.put("querySourceIds", dailySourceIds);
        // 返回
        return returnMap;
    }


    /**
     * 获取假勤数据配置
     *
     * @return
     */
    public Map<String, Object> getQTDataSourceByScheme(long mobileSchemeId, String workspace, Long userId, String scene) {
        // 根据当前登录用户，查询排班方案。根据排班方案，查询移动端规则。
        DynamicObject ruleDy = queryRuleByScheme(mobileSchemeId, workspace);
        // Unlike the daily-detail version, a missing rule or quota config gives an empty map here,
        // not null.
        Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
        if (null == ruleDy) {
            return returnMap;
        }
        // Only these entry fields are loaded; setQTDataSource reads the quota source's name and
        // its attitem rows through the quotasource reference.
        String props = String.join(",", "quotasource", "display", "adjustment", "terminal");
        // queryOne gives null when the rule's quotaconfig reference matches no config row, which
        // is handled just below.
        DynamicObject quotaConfig = QUOTACONFIG_HELPER
                .queryOne(props, WTCDynamicObjectUtils.getBaseDataId(ruleDy, "quotaconfig"));
        if (quotaConfig == null) {
            return returnMap;
        }
        DynamicObjectCollection quotaSourceEntities = quotaConfig.getDynamicObjectCollection("entryentity");
        //查询假勤数据项目的计量单位
        Map<Long, String> quotaSourceIdAndUnitMap = queryQuotaSourceUnit(quotaSourceEntities);
        List<DailySource> showQTSources = Lists.newArrayListWithExpectedSize(8);
        List<DailySource> unShowQTSources = Lists.newArrayListWithExpectedSize(8);
        List<DailySource> showQTSourcesSort = Lists.newArrayListWithExpectedSize(8);
        // Same scheme as the daily-detail scene string: "21" when scene is "1", "20" for anything
        // else.
        String sceneStr = "2" + ("1".equals(scene) ? "1" : "0");
        //获取 假勤数据配置 用户自定义显示配置
        DynamicObject queryQT = SummaryConfigDetailService.getInstance()
                .queryOne(userId, 2, "3", (Long) quotaConfig.getPkValue());
        List<Long> quotaSourceIds = new ArrayList<>(8);

        boolean isUserConfigCanWork = queryQT != null;
        if (isUserConfigCanWork) {
            List<Long> userSourceIds = SerializationUtils.fromJsonStringToList(queryQT.getString("sourcejsonstr"), Long.class);
            // A set copy of the user's ids gives constant-time membership checks, while the list
            // keeps the user's order for the sort below.
            setQTShowAndUnShowList(quotaSourceEntities, showQTSources, unShowQTSources, sceneStr, new HashSet<>(userSourceIds), quotaSourceIdAndUnitMap);
            //按配置顺序排序
            for (long userSourceId : userSourceIds) {
                for (DailySource dailySource : showQTSources) {
                    if (dailySource.getDatasoureId() == userSourceId) {
                        showQTSourcesSort.add(dailySource);
                        quotaSourceIds.add(userSourceId);
                    }
                }
            }
            //追加未在配置中的数据源
            for (DailySource source : showQTSources) {
                boolean notInUserConfig = true;
                for (long userSourceId : userSourceIds) {
                    if (source.getDatasoureId() == userSourceId) {
                        notInUserConfig = false;
                        // One match is enough to mark the source as configured.
                        break;
                    }
                }
                if (notInUserConfig) {
                    showQTSourcesSort.add(source);
                    quotaSourceIds.add(source.getDatasoureId());
                }
            }
            returnMap.put("showList", showQTSourcesSort);
        }

        // Falls back to the backend display flags when there is no user configuration or it
        // produced no shown source; the lists are reset first.
        if (!isUserConfigCanWork || showQTSourcesSort.size() == 0) {
            quotaSourceIds = Lists.newArrayListWithExpectedSize(8);
            showQTSources = Lists.newArrayListWithExpectedSize(8);
            unShowQTSources = Lists.newArrayListWithExpectedSize(8);
            //显示隐藏按照后台配置
            if (quotaSourceEntities != null && quotaSourceEntities.size() > 0) {
                for (DynamicObject entity : quotaSourceEntities) {
                    // 根据场景进行过滤
                    if (!sceneStr.contains(entity.getString("terminal")) && entity.getString("terminal") != null) {
                        continue;
                    }
                    // 重新组织假勤数据项目
                    boolean isShow = entity.getBoolean("display");
                    // Read once and reused for both lists and the unit lookup.
                    long quotaSourceId = WTCDynamicObjectUtils.getBaseDataId(entity, "quotasource");
                    if (isShow) {
                        setQTDataSource(entity, showQTSources, quotaSourceId, quotaSourceIdAndUnitMap);
                        quotaSourceIds.add(WTCDynamicObjectUtils.getBaseDataId(entity, "quotasource"));
                    } else {
                        setQTDataSource(entity, unShowQTSources, quotaSourceId, quotaSourceIdAndUnitMap);
                    }
                }
            }
            returnMap.put("showList", showQTSources);
        }
        // Both the user branch and the fallback leave the hidden list in unShowQTSources, so this
        // put covers either path.
        returnMap.put("unshowList", unShowQTSources);
        returnMap.put("querySourceIds", quotaSourceIds);
        // 返回
        return returnMap;
    }

    /**
     * 查询假勤数据项目计量单位
     *
     * @param quotaSourceEntities
     * @return
     */
    private Map<Long, String> queryQuotaSourceUnit(DynamicObjectCollection quotaSourceEntities) {
        // An empty map means every DailySource built from it gets a null unit.
        Map<Long, String> quotaSourceIdAndUnitMap = Maps.newHashMapWithExpectedSize(16);
        if (quotaSourceEntities == null || quotaSourceEntities.size() == 0) {
            return quotaSourceIdAndUnitMap;
        } else {
            // The quota source ids of the config entry rows filter wtp_quotasource.
            Set<Long> quotaSourceIdSet = quotaSourceEntities.stream().
                    map(quotaSource -> quotaSource.getLong("quotasource.id")).collect(Collectors.toSet());
            DynamicObject[] quotaSourceDyArr = QUOTASOURCE_HELPER.query("unit", new QFilter[]{new QFilter("id",
                    "in", quotaSourceIdSet)});
            // Rows are keyed by id with the unit as value; if two rows share an id the later wins,
            // and sources absent from wtp_quotasource get no entry.
            return Arrays.stream(quotaSourceDyArr)
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("unit"), (a, b) -> b));
        }
    }

    /**
     * 从quotaSource中按id倒序取第一条的id
     *
     * @param quotaSourceIdSet
     *
     * @return
     */
    public long querySeqMinQuotaSource(Set<Long> quotaSourceIdSet) {
        // Sorting by id descending makes queryOne return the row with the largest id in the set;
        // for ids {5, 12, 9} the result is 12.
        return QUOTASOURCE_HELPER.queryOne(WTCStringUtils.joinOnComma("id"),
                new QFilter[]{new QFilter("id", "in", quotaSourceIdSet)}, WTCStringUtils.joinStr("id", " desc")).getLong("id");
    }

    /**
     * 查询假勤数据项目
     *
     * @param id
     *
     * @return
     */
    public DynamicObject loadQuotaSource(long id) {
        // Loads the complete quota source object, not the narrowed field list used elsewhere here.
        return QUOTASOURCE_HELPER.loadSingle(id);
    }

    /**
     * 查询假勤数据配置
     *
     * @param id
     *
     * @return
     */
    public DynamicObject loadQuotaConfig(long id) {
        // Loads the complete quota config, including all entry rows.
        return QUOTACONFIG_HELPER.loadSingle(id);
    }

    /**
     * 设置显示、隐藏的假勤数据项目
     *
     * @param quotaSourceEntities
     * @param showQTSources
     * @param unShowQTSources
     * @param sceneStr
     * @param userSourceIds
     */
    private void setQTShowAndUnShowList(DynamicObjectCollection quotaSourceEntities, List<DailySource> showQTSources,
                                        List<DailySource> unShowQTSources, String sceneStr, Set<Long> userSourceIds, Map<Long, String> quotaSourceIdAndUnitMap) {
        // 无配置直接返回
        if (quotaSourceEntities == null || quotaSourceEntities.size() == 0) {
            // With no rows, both output lists stay unchanged.
            return;
        }
        for (DynamicObject qtSource : quotaSourceEntities) {
            // 终端不符合要求的配置排除掉
            if (!sceneStr.contains(qtSource.getString("terminal")) && qtSource.getString("terminal") != null) {
                continue;
            }
            long quotaSourceId = WTCDynamicObjectUtils.getBaseDataId(qtSource, "quotasource");
            // 填充数据项目的显示属性和扩展属性
            if (userSourceIds.contains(quotaSourceId)) {
                setQTDataSource(qtSource, showQTSources, quotaSourceId, quotaSourceIdAndUnitMap);
            } else {
                setQTDataSource(qtSource, unShowQTSources, quotaSourceId, quotaSourceIdAndUnitMap);
            }
        }
    }

    /**
     * 填充假勤数据源
     *
     * @param qtSource
     * @param dailySources
     */
    private void setQTDataSource(DynamicObject qtSource, List<DailySource> dailySources, long quotaSourceId, Map<Long, String> quotaSourceIdAndUnitMap) {
        // The DailySource is added to the list before its att items are filled; the list holds the
        // same object, so the items set afterwards are visible through it.
        DailySource dailySource = new DailySource();
        dailySource.setDatasoureId(quotaSourceId);
        dailySource.setDatasoureName(qtSource.getDynamicObject("quotasource").getString("name"));
        dailySource.setAdjustment(qtSource.getBoolean("adjustment"));
        dailySource.setDisplay(qtSource.getBoolean("display"));
        // The unit is null when queryQuotaSourceUnit found no row for this source.
        dailySource.setDatasoureUnit(quotaSourceIdAndUnitMap.get(quotaSourceId));
        dailySources.add(dailySource);
        List<DailySource.AttItem> attItems = Lists.newArrayListWithExpectedSize(4);
        // Each entry row of the referenced quota source gives one att item with the id and name of
        // its attitem reference.
        DynamicObjectCollection attItemCollection = qtSource.getDynamicObject("quotasource").getDynamicObjectCollection("entryentity");
        for (DynamicObject entity : attItemCollection) {
            DynamicObject attItemDy = entity.getDynamicObject("attitem");
            DailySource.AttItem attItem = new DailySource.AttItem();
            attItem.setAttItemId(attItemDy.getLong("id"));
            attItem.setAttItemName(attItemDy.getString("name"));
            attItems.add(attItem);
        }
        dailySource.setAttItems(attItems);
    }

    /**
     * 设置显示和隐藏按照排序
     *
     * @param dailySourceEntities
     * @param showDailySources
     * @param unShowDailySources
     * @param sceneStr
     * @param userSourceIds
     */
    private void setShowList(DynamicObjectCollection dailySourceEntities, List<DailySource> showDailySources
            , List<DailySource> unShowDailySources, String sceneStr, List<Long> userSourceIds) {
        //显示隐藏按照后台配置
        if (dailySourceEntities != null && dailySourceEntities.size() > 0) {
            // Unlike the fallback in getDataSourcesByScheme, the display flag is ignored here;
            // only the user's ids decide.
            for (DynamicObject dailySourcefather : dailySourceEntities) {
                // 根据场景进行过滤
                if (!sceneStr.contains(dailySourcefather.getString("terminal")) && dailySourcefather.getString("terminal") != null) {
                    continue;
                }
                // 重新组织考勤日明细数据源
                boolean isShow = false;
                for (long userSourceId : userSourceIds) {
                    if (dailySourcefather.getDynamicObject("dailydetsource").getLong("id") == userSourceId) {
                        setDayDataSoure(dailySourcefather, showDailySources);
                        isShow = true;
                    }
                }
                // A source skipped by setDayDataSoure because of busclassify "1" ends up in
                // neither list.
                if (!isShow) {
                    setDayDataSoure(dailySourcefather, unShowDailySources);
                }
            }
        }
    }

    /**
     * 过滤强关联属性
     *
     * @param dailySourcefather
     * @param dailySources
     */
    private void setDayDataSoure(DynamicObject dailySourcefather, List<DailySource> dailySources) {
        // One query per config row fetches the source's busclassify and unit, which the config
        // row's reference does not carry.
        DynamicObject dailySourcequery = dailySourceHelper
                .queryOne(dailySourcefather.getDynamicObject("dailydetsource").getLong("id"));
        String busclassify = dailySourcequery.getString("busclassify");
        // Sources with busclassify "1" are never listed; getAbnormalConfigByRule selects exactly
        // these sources for the abnormal-type check.
        if ("1".equals(busclassify)) {
            return;
        }
        DailySource dailySource = new DailySource();
        dailySource.setDatasoureId(dailySourcefather.getDynamicObject("dailydetsource").getLong("id"));
        dailySource.setDatasoureName(dailySourcefather.getDynamicObject("dailydetsource").getString("name"));
        dailySource.setAdjustment(dailySourcefather.getBoolean("adjustment"));
        dailySource.setDisplay(dailySourcefather.getBoolean("display"));
        String unit = dailySourcequery.getString("unit");
        dailySource.setDatasoureUnit(unit);
        // Kept so findSameDailySource can later match entries by busclassify and source id.
        dailySource.setBusClassify(busclassify);
        dailySources.add(dailySource);
    }

    /**
     * 根据当前所属排班方案查询规则
     */
    public DynamicObject queryRuleByScheme(long mobileSchemeId, String workspace) {
        // Two steps: findRuleById reads the rule reference from the scheme, then the rule is
        // reloaded by id with the field list below.
        DynamicObject mobileRule;
        if ((mobileRule = findRuleById(mobileSchemeId, workspace)) == null) {
            return null;
        }
        // 2.查询移动端规则
        QFilter qFilter = new QFilter("id", "=", mobileRule.getLong("id"));
        // Only these fields are loaded; workspace feeds the check in getDataSourcesByScheme and
        // quotaconfig the lookup in getQTDataSourceByScheme, and callers needing other fields
        // should use queryRuleData.
        return ruleServiceHelper.queryOne(
                "id,persumconfig,attcommproblem,selectedbill,showproblem,dailydetconfig,dailystaconfig,perstaconfig,quotaconfig,workspace",
                qFilter);
    }

    /**
     * 查询团队管理修改流程规则
     */
    public MobileHomeConf queryTeamRuleBills(Long ruleId) {
        // Only id and selectedbill are loaded, which is all MobileHomeConf needs for the team
        // bills.
        DynamicObject ruleDy = ruleServiceHelper.queryOne("id,selectedbill", ruleId);
        if (ruleDy == null) {
            return null;
        } else {
            return new MobileHomeConf(ruleDy);
        }
    }

    /**
     * 查询整体数据
     *
     * @param ruleId
     * @return
     */
    public DynamicObject queryRuleData(long ruleId) {
        // Loads every field of the rule, unlike the narrowed queries above.
        return ruleServiceHelper.queryOne(ruleId);
    }

    /***
     * 获取人员方案，并保存在summaryIdBsedModel
     * @param mobileSchemeId
     * @param workspace
     * @param summaryIdBsedModel
     * @return
     */
    private DynamicObject queryRuleBySchemeWithSummaryModel(long mobileSchemeId, String workspace, SummaryIdBsedModel summaryIdBsedModel) {
        // Same two steps as queryRuleByScheme, but the scheme lookup also writes the scheme id
        // into the model.
        DynamicObject mobileRule;
        if ((mobileRule = findRuleByIdWithSummaryModel(mobileSchemeId, workspace, summaryIdBsedModel)) == null) {
            return null;
        }
        // 2.查询移动端规则
        QFilter qFilter = new QFilter("id", "=", mobileRule.getLong("id"));
        // This field list is narrower than queryRuleByScheme's: it has no dailystaconfig,
        // perstaconfig, quotaconfig or workspace.
        return ruleServiceHelper.queryOne("id,persumconfig,attcommproblem,selectedbill,showproblem,dailydetconfig", qFilter);
    }

    /**
     * The result maps each date string to the DailySource entries that carry values on that date.
     */
    private Map<String, List<DailySource>> getAttItemByRule(Map<Long, Tuple<Date, Date>> attfileMultBoQueryMap, DynamicObject queryRule,
                                                            Long userId, Date startDate, Date endDate, int sence) {
        // The result is an empty map when the rule has no daily config, but null when no source
        // passes the terminal filter, so callers see two different empty results.
        DynamicObject dailyConfig = queryRule.getDynamicObject("dailydetconfig");
        // 1.2 如果日明细配置不为空 则调接口查考勤项目值
        if (dailyConfig == null) {
            return new HashMap<>();
        }
        DynamicObjectCollection dailySourceEntities = dailyConfig.getDynamicObjectCollection("entryentity");
        List<Long> dailySourceIds = new ArrayList<>(8);
        // As in getDataSourcesByScheme: sence 1 gives "21", otherwise "20".
        String sceneStr = "2";
        // 1：代表手机端
        if (sence == 1) {
            sceneStr = sceneStr + "1";
        } else {
            sceneStr = sceneStr + "0";
        }
        // Only the terminal filter applies here, so hidden sources are queried as well; display
        // matters only for the show and hide lists.
        for (DynamicObject dailyConfigEntity : dailySourceEntities) {
            // 根据场景进行过滤
            if (!sceneStr.contains(dailyConfigEntity.getString("terminal")) && dailyConfigEntity.getString("terminal") != null) {
                continue;
            }
            dailySourceIds.add(dailyConfigEntity.getDynamicObject("dailydetsource").getLong("id"));
        }
        LOGGER.info("查询日明细id集合：dailySourceIds={}", JSONArray.toJSONString(dailySourceIds));
        // 查询明细
        if (CollectionUtils.isEmpty(dailySourceIds)) {
            return null;
        }
        HRBaseServiceHelper dailySourceHelper = new HRBaseServiceHelper("wtp_dailydetsource");
        // entryentity.attitem is loaded so getAllAttItemIds and setAttItemForHome can walk each
        // source's att items.
        DynamicObject[] dailySources = dailySourceHelper
                .query("id,name,entryentity.attitem,busclassify,datatype,unit", new QFilter("id", "in", dailySourceIds).toArray());
        Set<Long> attItemIds = getAllAttItemIds(dailySources);

        // 1.3 以下调接口获取考勤项目值
        LOGGER.info("移动端方案获取的考勤项目属性入参:userId={},startDate={},endDate={},attItemIds={},attfileMultBoQueryMap={}",
                userId, startDate, endDate, attItemIds, attfileMultBoQueryMap);
        // Without a caller-supplied map the person id is turned into an employee id, and that
        // employee's attendance files for the date range are looked up.
        if (attfileMultBoQueryMap == null) {
            // 查询员工编号id
            Long employeeId = MobileCommonServiceHelper.getInstance().getEmployeeIdByPersonId(userId);
            attfileMultBoQueryMap = HomePageServiceHelper.getInstance().getAttFileMapWithEmployeeId(employeeId, startDate, endDate);
        }
        // 判空
        if (attfileMultBoQueryMap == null || WTCMaps.isEmpty(attfileMultBoQueryMap)) {
            throw new KDBizException(ResManager.loadKDString("已选日期范围内无正常考勤的考勤档案。", "SchemaServiceHelper_0",
                    "wtc-wtss-business", new Object[0]));
        }
        // 直接按考勤档案查询 考勤档案Map<Long, Tuple<Date, Date>>
        Map<String, List<Map<String, String>>> attItemMapping =
                (Map<String, List<Map<String, String>>>) DispatchServiceHelper.invokeBizService("wtc", "wtte", "IAttRecordService",
                        "listDetailAttItemsByMutilBo", new Object[]{attfileMultBoQueryMap, attItemIds});
        LOGGER.info("移动端方案获取的考勤项目属性:{}", JSONArray.toJSONString(attItemMapping));
        // The sence passed on is fixed at 1, whatever the caller's sence.
        return setAttItemForHome(dailySources, attItemMapping, 1);
    }

    /**
     * 获取所有考勤项目id
     *
     * @param dailySources
     * @return
     */
    public Set<Long> getAllAttItemIds(DynamicObject[] dailySources) {
        // The set removes att items shared by several sources, so each is requested once from the
        // remote service.
        Set<Long> attItemIds = new HashSet<>(16);
        for (DynamicObject dailySource : dailySources) {
            DynamicObjectCollection dailySourceEntries = dailySource.getDynamicObjectCollection("entryentity");
            for (DynamicObject sourceEntry : dailySourceEntries) {
                attItemIds.add(sourceEntry.getLong("attitem.id"));
            }
        }
        return attItemIds;
    }

    /**
     * 设置明细属性List值
     *
     * @param dailySources
     * @param attItemMapping
     * @return
     */
    public Map<String, List<DailySource>> setAttItemForHome(DynamicObject[] dailySources,
                                                            Map<String, List<Map<String, String>>> attItemMapping, int sence) {
        /**
         * | key        日期，比如20200312      value 是一个 list<DailySource>  其中dailySource里面包含日期，姓名，考勤项目及考勤项目值|
         */
        Map<String, List<DailySource>> dailyMap = Maps.newHashMapWithExpectedSize(attItemMapping.size());

        // Work is sources times entries times dates times values, because each att item scans the
        // whole mapping.
        for (DynamicObject dailySource : dailySources) {
            DynamicObjectCollection dailySourceEntries = dailySource.getDynamicObjectCollection("entryentity");
            for (DynamicObject sourceEntry : dailySourceEntries) {
                DynamicObject attItem = sourceEntry.getDynamicObject("attitem");
                // Entry rows without an att item are skipped, so they never create a date entry.
                if (attItem == null) {
                    continue;
                }
                setDailySourceByAttItem(dailySource, attItem, attItemMapping, dailyMap, sence);
            }
        }
        return dailyMap;
    }

    /**
     * @param dailySource
     * @param attItem
     * @param attItemMapping
     * @param dailyMap
     */
    private void setDailySourceByAttItem(DynamicObject dailySource, DynamicObject attItem, Map<String, List<Map<String, String>>> attItemMapping,
                                         Map<String, List<DailySource>> dailyMap, int sence) {
        // A date is stored in dailyMap only once a value for this att item is found on it, so
        // dates with no matching value never get an empty list.
        for (Map.Entry<String, List<Map<String, String>>> dayAttItemEntry : attItemMapping.entrySet()) {
            String dateStr = dayAttItemEntry.getKey();
            List<DailySource> listDailySource = dailyMap.getOrDefault(dateStr, new ArrayList<>(10));
            // 根据考勤项目id及强关联业务去找对应的值
            List<Map<String, String>> attItemValues = dayAttItemEntry.getValue();
            for (Map<String, String> attItemVal : attItemValues) {
                // The remote service returns ids as strings, so they are parsed before comparing
                // with the entry's att item id.
                long attItemId = Long.parseLong(attItemVal.get("attitemid"));
                if (attItem.getLong("id") != attItemId) {
                    continue;
                }
                // 201 找到考勤项目元素 看其中列表中是否有了相同项目的强关联数据源
                DailySource existDailySource = findSameDailySource(listDailySource, dailySource);
                // 202 有的话，将属性值追加到对应属性值中
                if (existDailySource != null) {
                    // 201 有 存在过个考勤项目，无需校验，直接追加
                    existDailySource.setAttItemForExist(dailySource, attItem, attItemVal.get("value"));
                } else {
                    // 201 无 直接new 添加
                    listDailySource.add(new DailySource(dailySource, attItem, attItemVal.get("value")));
                }
                // Storing the list here also registers a newly created list from getOrDefault; it
                // is stored again for each matching value, which is harmless.
                dailyMap.put(dateStr, listDailySource);
            }
        }
    }

    /**
     * 查找是否有相同的日明细属性
     *
     * @param listDailySource
     * @param dailySource
     */
    private DailySource findSameDailySource(List<DailySource> listDailySource, DynamicObject dailySource) {
        // A null or empty list means this date has no entry yet.
        if (CollectionUtils.isEmpty(listDailySource)) {
            return null;
        }
        for (DailySource source : listDailySource) {
            String busClassify = dailySource.getString("busclassify");
            long dataSourceId = source.getDatasoureId();
            // An entry matches only when both the business classification and the source id are
            // equal, so two sources sharing a classification stay separate.
            if (HRStringUtils.equals(source.getBusClassifyNo(), busClassify) && dataSourceId == dailySource.getLong("id")) {
                return source;
            }
        }
        return null;
    }


    /**
     * 从规则中查找配置的常见问题
     *
     * @param queryRule
     * @return
     */
    private DynamicObject[] getProblemsByRule(DynamicObject queryRule) {
        // Each row of the multi-select field exposes the referenced problem's id as
        // fbasedataid_id.
        DynamicObjectCollection problemRows = queryRule.getDynamicObjectCollection("attcommproblem");
        List<Long> proIds = problemRows.stream().map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList());
        // 问题范围，只需要显示指定的问题
        HRBaseServiceHelper problemHelper = new HRBaseServiceHelper("wtp_attcommproblem");
        // Sorted by index ascending, the order the homepage lists the problems in.
        return problemHelper.query("id,question,answer_tag,index,modifytime",
                new QFilter("id", "in", proIds).toArray(), "index asc");
    }

    /**
     * 查找排班方案,根据配置确认属于那个方案
     *
     * @param mobileSchemeId 移动端方案id
     * @param workspace      所属作业空间
     * @return
     */
    private DynamicObject findRuleById(Long mobileSchemeId, String workspace) {
        // The scheme is found by primary key; only the rule field chosen for the workspace is
        // loaded.
        QFilter qFilter = new QFilter("id", "=", mobileSchemeId);
        // 如果是队长，则直接查找团队方案进行返回
        String ruleName = getRuleName(workspace);
        DynamicObject mobileScheme = schemeServiceHelper.queryOne("id," + ruleName, qFilter.toArray());
        // A missing scheme gives null; a scheme whose chosen rule field is empty also gives null,
        // through the return below.
        if (HRObjectUtils.isEmpty(mobileScheme)) {
            return null;
        }
        return mobileScheme.getDynamicObject(ruleName);
    }

    /**
     * 查找排班方案,包装成Model SummaryIdBsedModel
     *
     * @param mobileSchemeId  移动端方案id
     * @param workspace       所属作业空间
     * @param summaryIdBsedModel
     * @return
     */
    private DynamicObject findRuleByIdWithSummaryModel(Long mobileSchemeId, String workspace, SummaryIdBsedModel summaryIdBsedModel) {
        QFilter qFilter = new QFilter("id", "=", mobileSchemeId);
        // 如果是队长，则直接查找团队方案进行返回
        String ruleName = getRuleName(workspace);
        DynamicObject mobileScheme = schemeServiceHelper.queryOne("id," + ruleName + "", qFilter.toArray());
        if (HRObjectUtils.isEmpty(mobileScheme)) {
            return null;
        }
        // The scheme id is recorded before the rule is read, so the model carries it even when the
        // rule is null.
        summaryIdBsedModel.setSchemeId(mobileScheme.getLong("id"));
        return mobileScheme.getDynamicObject(ruleName);
    }

    /**
     * 历史记录的启用状态过滤
     */
    private QFilter getQueryHisNoStatusFilter(Long boId, Date now) {
        // Builds a filter on history rows of one business object: rows that pass the data status
        // check and the isCurrentVersion(false) condition.
        QFilter qFilter = WTCHisServiceHelper.boQFilter(boId);
        qFilter.and(WTCHisServiceHelper.dataStatusValidQFilter());
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
        // 日期
        Date dayStartTime = WTCDateUtils.getDayStartTime(now);
        qFilter.and(new QFilter("bsed", "<=", dayStartTime));
        qFilter.and(new QFilter("bsled", ">=", dayStartTime));
        return qFilter;
    }

    /**
     * 考勤异常校验
     *
     * @param mobileSchemeId
     * @return
     */
    public Set<Long> getAbnormalConfig(long mobileSchemeId, String workspace) {
        // 根据当前登录用户，查询排班方案。根据排班方案，查询移动端规则。
        DynamicObject queryRule = queryRuleByScheme(mobileSchemeId, workspace);
        // An empty set, not null, when no rule is found, so callers can iterate the result
        // directly.
        if (null == queryRule) {
            return Collections.emptySet();
        }
        return this.getAbnormalConfigByRule(queryRule);
    }

    /**
     * Returns the PreDataExAttribute ids named by the selectedbill codes of the rule's busclassify
     * "1" daily sources.
     */
    private Set<Long> getAbnormalConfigByRule(DynamicObject queryRule) {
        DynamicObject dailyCfg = queryRule.getDynamicObject("dailydetconfig");
        if (null == dailyCfg) {
            return Collections.emptySet();
        }
        DynamicObjectCollection dailySourceEntities = dailyCfg.getDynamicObjectCollection("entryentity");
        // All config rows are taken, whatever their terminal or display flag.
        List<Long> dailySourceIds = dailySourceEntities.stream().map(ds -> ds.getDynamicObject("dailydetsource").getLong("id"))
                .collect(Collectors.toList());
        LOGGER.info("查询日明细id集合：dailySourceIds={}", JSONArray.toJSONString(dailySourceIds));
        if (CollectionUtils.isEmpty(dailySourceIds)) {
            return Collections.emptySet();
        }
        HRBaseServiceHelper dailySourceHelper = new HRBaseServiceHelper("wtp_dailydetsource");
        QFilter idFilter = new QFilter("id", "in", dailySourceIds);
        // Restricts to busclassify "1", the sources setDayDataSoure leaves out of the show and
        // hide lists.
        QFilter busClassifyFilter = new QFilter("busclassify", "=", "1");
        DynamicObject[] dailySources = dailySourceHelper.query("id,busclassify,selectedbill", new QFilter[]{idFilter, busClassifyFilter});
        if (dailySources == null || dailySources.length == 0) {
            return Collections.emptySet();
        }
        HashSet<Long> selectSet = new HashSet<>(16);
        for (DynamicObject dailySource : dailySources) {
            String selectedbill = (String) dailySource.get("selectedbill");
            // selectedbill holds comma-separated letter codes; for "A,C,X" the result gains the
            // ids mapped from A and C, and X is dropped because EXTYPEMAP has no entry for it.
            String[] split = StringUtils.split(selectedbill, ",");
            for (String code : split) {
                Long exType = EXTYPEMAP.get(code);
                // Empty codes and codes without a mapping are both skipped; the set removes
                // duplicates across sources.
                if (!StringUtils.isEmpty(code) && Objects.nonNull(exType)) {
                    selectSet.add(exType);
                }
            }
        }
        return selectSet;
    }

    /**
     * 获取需修改流程对应字段
     *
     * @param workspace
     * @return
     */
    private String getRuleName(String workspace) {
        // Workspace "A" reads the scheme's staff rule field; any other value reads the team rule
        // field.
        return StringUtils.equals("A", workspace) ? "staffmobilerule" : "teammobilerule";
    }

    /**
     * 获取考勤项目id
     *
     * @param ruleId   考勤规则id
     * @param terminal 终端
     * @return
     */
    public Map<Long, List<Long>> getQuotaItemIds(Long ruleId, String terminal) {
        // The linked map keeps the config row order for callers that show the items in sequence.
        Map<Long, List<Long>> returnMap = Maps.<Long, List<Long>>newLinkedHashMapWithExpectedSize(16);
        DynamicObject ruleDy = queryRuleData(ruleId);
        // A missing rule or a rule with no quota config reference gives an empty map.
        if (ruleDy == null || WTCDynamicObjectUtils.getBaseDataId(ruleDy, "quotaconfig") == 0) {
            return returnMap;
        } else {
            String props = String.join(",", "quotasource", "terminal");
            DynamicObject quotaConfig = QUOTACONFIG_HELPER
                    .queryOne(props, WTCDynamicObjectUtils.getBaseDataId(ruleDy, "quotaconfig"));
            if (quotaConfig == null) {
                return returnMap;
            }
            DynamicObjectCollection quotaSourceEntities = quotaConfig.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : quotaSourceEntities) {
                String actualTerminal = entry.getString("terminal");
                // A row is kept when its terminal equals the requested one or is "2"; for terminal
                // "1", rows "1" and "2" are kept and "0" is skipped, with no display filter.
                if (!StringUtils.equalsAny(actualTerminal, terminal, "2")) {
                    //非目标终端
                    continue;
                } else {
                    long quotaSourceId = WTCDynamicObjectUtils.getBaseDataId(entry, "quotasource");
                    // 填充数据项目的显示属性和扩展属性
                    DynamicObjectCollection attItemCollection = entry.getDynamicObject("quotasource").getDynamicObjectCollection("entryentity");
                    // Each att item id comes from the attitem reference of the quota source's
                    // entry rows.
                    List<Long> attItemIdList = attItemCollection.stream()
                            .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attitem")).collect(Collectors.toList());
                    // If two rows reference the same quota source, the later row's list replaces
                    // the earlier one while the key keeps its first position in the linked map.
                    returnMap.put(quotaSourceId, attItemIdList);
                }
            }
            return returnMap;
        }
    }

    /**
     * 获取假勤排班方案
     */
    @Override
    public DynamicObject getSchemaByRule() {
        return null;
    }
}
