/*
 * Builds the team attendance statistics shown on PC and mobile, for either a single day or a
 * period. setTeamStaAttItemData reads the statistic sources set up on a self-service rule and
 * keeps only the entries for the requested terminal. It can then reorder or limit them by the
 * user's saved layout. getAndSetStaticsFileBoIdMap finds the attendance files in an admin org and
 * date window and writes the file-to-person map and version ids onto the shared
 * AttStatisticQueryParam. An extension plugin may replace that map. handlerAttRankData takes
 * per-file item values and the source-to-item map from getSourceToItemsSetMap, totals them per
 * person and per source, then ranks the people.
 */
package kd.wtc.wtss.business.attstatistics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;
import kd.sdk.wtc.wtss.business.teamhome.AttStatisticQueryExtPlugin;
import kd.sdk.wtc.wtss.business.teamhome.BeforeQueryAttStatisticEvent;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtss.business.attstatistics.impl.TeamAttDailyStatisticsServiceImpl;
import kd.wtc.wtss.business.attstatistics.impl.TeamAttPeriodStatisticsServiceImpl;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryTeamConfigDetailService;
import kd.wtc.wtss.common.constants.MobileTeamHomeConstants;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModelConfigData;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/**
 * Has no instance fields, only a static logger, so one shared bean can serve every caller.
 */
public class AttStatisticsServiceHelper {

    private static final Log LOG = LogFactory.getLog(AttStatisticsServiceHelper.class);

    /**
     * Takes the bean from the application context rather than constructing one, so callers get the
     * container-managed instance.
     */
    public static AttStatisticsServiceHelper getInstance() {
        return WTCAppContextHelper.getBean(AttStatisticsServiceHelper.class);
    }

    /**
     * Only DAILY selects the daily implementation. Any other value, including null, falls through
     * to the period implementation.
     */
    public IAttStatisticsService getAttStatisticsService(StaTypeEnum staTypeEnum) {
        if (StaTypeEnum.DAILY == staTypeEnum) {
            return TeamAttDailyStatisticsServiceImpl.getInstance();
        } else {
            return TeamAttPeriodStatisticsServiceImpl.getInstance();
        }
    }

    /**
     * Loads one record by id from the item entity that staTypeEnum names, so the same id means a
     * different table for daily and period statistics.
     */
    public DynamicObject getResourceDy(StaTypeEnum staTypeEnum, long dailySourceId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(staTypeEnum.getItemEntityNum());
        return hrBaseServiceHelper.loadSingle(dailySourceId);
    }

    /**
     * Passes a fresh holder and a null list, so setTeamStaAttItemData fills only the show and
     * others lists. If the rule or its config record is missing, or an enum is null, the holder
     * comes back empty.
     */
    public AttDataSourceModelConfigData queryAttDataSourceModel(long userId, long ruleId, StaTypeEnum staTypeEnum,
        StaCombinationConfProEnum staCombinationConfProEnum, boolean loadConfig,
        StaCombinationTerminal staCombinationTerminal) {
        AttDataSourceModelConfigData attDataSourceModelConfigData = new AttDataSourceModelConfigData();
        setTeamStaAttItemData(userId, ruleId, staTypeEnum, staCombinationConfProEnum, loadConfig, staCombinationTerminal,
            attDataSourceModelConfigData, null);
        return attDataSourceModelConfigData;
    }

    /**
     * Passes a list and a null holder, so only item records are collected, in the order
     * setTeamStaAttItemData adds them. An early return yields an empty array.
     */
    public DynamicObject[] queryTeamStaAttItemDy(long userId, long ruleId, StaTypeEnum staTypeEnum,
        StaCombinationConfProEnum staCombinationConfProEnum, boolean loadConfig,
        StaCombinationTerminal staCombinationTerminal) {
        List<DynamicObject> staAttItemDyList = new ArrayList<>(10);
        setTeamStaAttItemData(userId, ruleId, staTypeEnum, staCombinationConfProEnum, loadConfig, staCombinationTerminal,
            null, staAttItemDyList);
        return staAttItemDyList.toArray(new DynamicObject[0]);
    }

    /**
     * Queries files with normal attendance status in the one affiliate admin org of the param. A
     * period uses the start and end of the query range, while a daily query uses the same date for
     * both ends. Both the file map and the version id set are written onto the param before the
     * plugin hook, which may overwrite them.
     */
    public Map<Long, Long> getAndSetStaticsFileBoIdMap(AttStatisticQueryParam attStatisticQueryParam) {
        AttFileQueryServiceImpl instance = AttFileQueryServiceImpl.getInstance();
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        attFileQueryParam.setAffiliateAdminOrgSetIds(Collections.singleton(attStatisticQueryParam.getAffiliateAdminOrgId()));
        if (StaTypeEnum.PERIOD == attStatisticQueryParam.getStaTypeEnum()) {
            attFileQueryParam.setStartDate(attStatisticQueryParam.getQueryStartDate());
            attFileQueryParam.setEndDate(attStatisticQueryParam.getQueryEndDate());
        } else {
            attFileQueryParam.setStartDate(attStatisticQueryParam.getQueryDate());
            attFileQueryParam.setEndDate(attStatisticQueryParam.getQueryDate());

        }
        List<DynamicObject> files = instance.queryAttFiles(attFileQueryParam);
        // Keys are file boids and values are person ids. Two versions of the same file in the
        // window collapse to the first row. For example, rows (id 1, boid 7) and (id 2, boid 7)
        // give the map {7→person} but the version set {1, 2}.
        Map<Long, Long> attFileMap = files.stream()
                .collect(Collectors.toMap(d -> d.getLong("boid"), d -> d.getLong("attperson.id"), (a, b) -> a));
        attStatisticQueryParam.setAttFileMap(attFileMap);
        attStatisticQueryParam.setFileVidSet(files.stream().map(d -> d.getLong("id")).collect(Collectors.toSet()));

        // Without a plugin the map built above is returned. With one, the plugin-derived map is
        // returned instead, and it is the same map stored on the param.
        attFileMap = beforeAttStatisticSetAttFileParam(attStatisticQueryParam, files, attFileMap);


        return attFileMap;
    }

    /**
     * 获取员工档案参数时，支持用户在外部扩展重置，(这里使用了链式，可以支持用户覆写)
     */
    private Map<Long, Long> beforeAttStatisticSetAttFileParam(AttStatisticQueryParam attStatisticQueryParam,
            List<DynamicObject> files, Map<Long, Long> attFileMap) {
        // The proxy is looked up by interface and class name. When hasPlugin is false, the method
        // returns attFileMap and leaves the param as getAndSetStaticsFileBoIdMap set it.
        WTCPluginProxy<AttStatisticQueryExtPlugin> statisticQueryExtPluginProxy = WTCPluginProxyFactory
                .create(AttStatisticQueryExtPlugin.class, "kd.sdk.wtc.wtss.business.teamhome.AttStatisticQueryExtPlugin");
        if (statisticQueryExtPluginProxy.hasPlugin()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("beforeAttStatisticSetAttFileParam start attFileMap{}", attFileMap);
            }
            // Each file row becomes an AttFileVersion, and this collection is handed to the plugin
            // through the event.
            Collection<AttFileVersion> attFileVersionCollection = files.stream()
                    .map(AttFileBusiness::genAttFileVersion)
                    .collect(Collectors.toList());
            BeforeQueryAttStatisticEvent beforeQueryAttStatisticEvent = new BeforeQueryAttStatisticEvent();
            beforeQueryAttStatisticEvent.setAttFileVersions(attFileVersionCollection);
            beforeQueryAttStatisticEvent.setCurrentPersonId(attStatisticQueryParam.getPersonId());
            statisticQueryExtPluginProxy
                    .invokeReplace(plugin -> plugin.beforeAttStatistic(beforeQueryAttStatisticEvent));
            // The map is rebuilt from attFileVersionCollection after the plugin runs, so only
            // changes visible through that collection reach the result. Duplicate boids again keep
            // the first entry.
            Map<Long, Long> pluginAttFileMap = attFileVersionCollection.stream().collect(
                    Collectors.toMap(AttFileVersion::getBoId, AttFileVersion::getAttPerson, (a, b) -> a));
            attStatisticQueryParam.setAttFileMap(pluginAttFileMap);
            // The version id set is recomputed from the original file rows, not from the plugin
            // output, so a plugin that drops files narrows the map but not this set.
            attStatisticQueryParam.setFileVidSet(files.stream().map(d -> d.getLong("id")).collect(Collectors.toSet()));
            // The returned map is the one stored on the param: the plugin result alone.
            attFileMap = pluginAttFileMap;
            if (LOG.isDebugEnabled()) {
                LOG.debug("beforeAttStatisticSetAttFileParam start attFileMap{}", attFileMap);
            }
        }
        return attFileMap;
    }


    /**
     * 顺同显示顺序之后：同步统计值
     */
    public void handlerAttStatisticsDataPlus(StaCombinationTerminal staCombinationTerminal, Set<Long> attFileBoIds,
            List<AttDataSourceModel> showList, List<AttDataSourceModel> attStatisticsData) {
        // 没有统计数据时显示值置为 0
        if (attStatisticsData == null || attStatisticsData.size() == 0) {
            for (AttDataSourceModel showModel : showList) {
                showModel.setAttDataSourceValue("0");
            }
        } else {
            for (AttDataSourceModel showModel : showList) {
                for (AttDataSourceModel attData : attStatisticsData) {
                    if (attData.getAttDataSourceId().equals(showModel.getAttDataSourceId())) {
                        // 百分比单位拼接到值后
                        if ("%".equals(attData.getUnit())) {
                            showModel.setAttDataSourceValue(attData.getAttDataSourceValue() + attData.getUnit());
                        } else {
                            showModel.setAttDataSourceValue(attData.getAttDataSourceValue());
                        }
                        showModel.setUnit(attData.getUnit());
                    }
                }
            }
        }
    }




    /**
     * 按 PC 端同步统计值
     */
    public void handlerAttStatisticsData(Set<Long> attFileBoIds, List<AttDataSourceModel> showList,
                                         List<AttDataSourceModel> attStatisticsData) {
        // Uses the same merge with the terminal fixed to PC.
        handlerAttStatisticsDataPlus(StaCombinationTerminal.PC, attFileBoIds, showList, attStatisticsData);
    }

    /**
     * Returns the id of the combination config record. It returns 0 when the rule or that record
     * is missing, or when either enum is null. It throws KDBizException when the rule has no data
     * source reference. Either output may be null, and only the non-null ones are filled.
     */
    private long setTeamStaAttItemData(long userId, long ruleId, StaTypeEnum staTypeEnum,
        StaCombinationConfProEnum staCombinationConfProEnum, boolean loadConfig, StaCombinationTerminal staCombinationTerminal,
        AttDataSourceModelConfigData attDataSourceModelConfigData, List<DynamicObject> itemSourceDyList) {
        // 查询方案
        HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("wtp_mobilerule");
        // The rule is read from the wtp_mobilerule entity. A null staTypeEnum is checked only
        // after this query, so the query runs even when the method then returns 0.
        DynamicObject ruleDy = ruleServiceHelper.queryOne(ruleId);
        if (null == ruleDy || staTypeEnum == null || staCombinationConfProEnum == null) {
            return 0L;
        }

        // 获取出团队考勤 统计
        DynamicObject combinationConfSource = ruleDy.getDynamicObject(staTypeEnum.getStaConfPro());
        if (null == combinationConfSource) {
            throw new KDBizException(ResManager.loadKDString(
                    "假勤自助方案的自助规则下的数据源不能为空，请在工时假勤规则-假勤自助方案重新设置后再试。",
                    "AttStatisticsServiceHelper_1", "wtc-wtss-business"));
        }
        HRBaseServiceHelper combinationConfSourceServiceHelper = new HRBaseServiceHelper(staTypeEnum.getEntityNum());
        long combinationConfSourceId = combinationConfSource.getLong("id");
        // The config record is fetched again by id from the entity that staTypeEnum names. Its
        // entry collection is what the rest of the method reads.
        DynamicObject combinationConfSourceDy = combinationConfSourceServiceHelper.queryOne(combinationConfSourceId);
        if (null == combinationConfSourceDy) {
            return 0L;
        }
        // 获取出 统计值 列表
        DynamicObjectCollection combinationSourceEntry = combinationConfSourceDy.getDynamicObjectCollection(staCombinationConfProEnum.getEntrySign());
        // The collection is filtered in place, so every loop below sees only entries for the
        // requested terminal plus entries tagged with any other value.
        filterCombinationSourceEntry(staCombinationTerminal, combinationSourceEntry, staCombinationConfProEnum.getTerminalSign());

        String staItemSign = staCombinationConfProEnum.getStaItemSign();
        String displaySign = staCombinationConfProEnum.getDisplaySign();
        String adjustmentSign = staCombinationConfProEnum.getAdjustmentSign();

        // When loadConfig is false, the display flags and the user's layout are ignored. Every
        // remaining entry's item goes into itemSourceDyList in entry order, and the holder is not
        // touched.
        if (loadConfig) {
            // The user's saved layout is keyed by user, rule, combination type, show type and
            // terminal value, so each terminal keeps its own layout.
            DynamicObject sumConfDetailDy = SummaryTeamConfigDetailService.getInstance().queryOneConfig(userId,
                    ruleId, staTypeEnum.getStaCombinationType(), staCombinationConfProEnum.getShowType(), staCombinationTerminal.getValue());
            List<DynamicObject> userItemSourceDys = new ArrayList<>(combinationSourceEntry.size());
            if (sumConfDetailDy != null) {// 加载用户个人配置
                String sourcejsonstr = sumConfDetailDy.getString("sourcejsonstr");
                // sourcejsonstr holds a JSON list of source ids in the order the user chose.
                List<Long> userSourceIds = SerializationUtils.fromJsonStringToList(sourcejsonstr, Long.class);
                // 设置是否显示
                for (DynamicObject entity : combinationSourceEntry) {
                    // Display is cleared first so that only ids in the saved list end up flagged.
                    // This changes the loaded entries in memory, and nothing in this method saves
                    // them.
                    entity.set(displaySign, Boolean.FALSE);
                }

                // The outer loop walks the user's saved ids, so the show list and userItemSourceDys follow
                // the user's order. The break takes only the first matching entry per id. Unknown
                // ids add nothing, and an id saved twice is added twice.
                for (Long userSourceId : userSourceIds) {
                    for (DynamicObject entity : combinationSourceEntry) {
                        DynamicObject itemSourceDy = entity.getDynamicObject(staItemSign);
                        if (itemSourceDy != null && null != userSourceId && userSourceId.equals(itemSourceDy.getLong("id"))) {
                            entity.set(displaySign, Boolean.TRUE);
                            userItemSourceDys.add(itemSourceDy);
                            if (attDataSourceModelConfigData != null) {
                                List<AttDataSourceModel> showList = attDataSourceModelConfigData.getShowList();
                                AttDataSourceModel attDataSortSource = getBaseAttDataSourceModel(itemSourceDy);
                                // Display is always TRUE at this point because the flag was just
                                // set. Adjustment comes from the plan entry.
                                attDataSortSource.setDisplay(entity.getBoolean(displaySign));
                                attDataSortSource.setAdjustment(entity.getBoolean(adjustmentSign));
                                showList.add(attDataSortSource);
                            }
                            break;
                        }
                    }
                }
                // In this branch othersConfigList is left untouched, so plan entries missing from
                // the saved list appear in neither list.
                if (itemSourceDyList != null) {
                    itemSourceDyList.addAll(userItemSourceDys);
                }
            } else {// 没有个人配置，使用方案中的配置
                // Without a saved layout, the plan decides. Each entry goes to the show list or
                // the others list by its display flag, in entry order.
                if (attDataSourceModelConfigData != null) {
                    List<AttDataSourceModel> othersConfigList =
                            attDataSourceModelConfigData.getOthersConfigList();
                    List<AttDataSourceModel> showList = attDataSourceModelConfigData.getShowList();
                    for (DynamicObject entity : combinationSourceEntry) {
                        DynamicObject itemSourceDy = entity.getDynamicObject(staItemSign);
                        AttDataSourceModel attDataSource = new AttDataSourceModel();
                        // An entry with no item reference still yields a model, carrying only its
                        // display and adjustment flags.
                        if (itemSourceDy != null) {
                            attDataSource.setAttDataSourceId(itemSourceDy.getLong("id"));
                            attDataSource.setAttDataSourceName(itemSourceDy.getString("name"));
                            attDataSource.setUnit(
                                    MobileTeamHomeConstants.UNITMAP.get(itemSourceDy.getString("unit")));
                        }
                        attDataSource.setDisplay(entity.getBoolean(displaySign));
                        attDataSource.setAdjustment(entity.getBoolean(adjustmentSign));
                        if (entity.getBoolean(displaySign)) {
                            showList.add(attDataSource);
                        } else {
                            othersConfigList.add(attDataSource);
                        }
                    }
                }

                if (itemSourceDyList != null) {
                    // Only entries flagged for display contribute items here, which matches the
                    // show list built above.
                    itemSourceDyList.addAll(combinationSourceEntry.stream()
                            .filter(staConSou -> staConSou.getBoolean(displaySign))
                            .map(staConSou -> staConSou.getDynamicObject(staItemSign))
                            .collect(Collectors.toList()));
                }
            }

        } else {
            if (itemSourceDyList != null) {
                itemSourceDyList.addAll(combinationSourceEntry.stream().map(staSou -> staSou.getDynamicObject(staItemSign))
                        .collect(Collectors.toList()));
            }
        }
        return combinationConfSourceId;
    }


    /**
     * Builds a model from the item's id, name and unit, with the stored unit code translated
     * through UNITMAP. A null item gives a model with none of these set.
     */
    public AttDataSourceModel getBaseAttDataSourceModel(DynamicObject itemSourceDy) {
        AttDataSourceModel attDataSortSource = new AttDataSourceModel();
        if (itemSourceDy != null) {
            attDataSortSource.setAttDataSourceId(itemSourceDy.getLong("id"));
            attDataSortSource.setAttDataSourceName(itemSourceDy.getString("name"));
            attDataSortSource.setUnit(MobileTeamHomeConstants.UNITMAP.get(itemSourceDy.getString("unit")));
        }
        return attDataSortSource;
    }


    /**
     * 过滤掉不是当前的类型的数据
     */
    private void filterCombinationSourceEntry(StaCombinationTerminal staCombinationTerminal,
                                              DynamicObjectCollection staConfigSourceDyn, String terminalPro) {
        // MOBILE removes entries tagged PC, and PC removes entries tagged MOBILE. Entries carrying
        // any other terminal value are kept for both. Any other terminal argument removes nothing.
        // Matches are collected first and removed afterwards, so the collection is not modified
        // while it is being iterated.
        List<DynamicObject> staDelDyn = new ArrayList<>();
        if (StaCombinationTerminal.MOBILE == staCombinationTerminal) {
            for (DynamicObject dynObj : staConfigSourceDyn) {
                if (StaCombinationTerminal.PC.getValue().equals(dynObj.get(terminalPro))) {
                    staDelDyn.add(dynObj);
                }
            }
        } else if (StaCombinationTerminal.PC == staCombinationTerminal) {
            for (DynamicObject dynObj : staConfigSourceDyn) {
                if (StaCombinationTerminal.MOBILE.getValue().equals(dynObj.get(terminalPro))) {
                    staDelDyn.add(dynObj);
                }
            }
        }
        staConfigSourceDyn.removeAll(staDelDyn);
    }

    /**
     * For each show model whose source appears in dailySources, this sums every person's values
     * across all their files and all the source's item ids. It then stores the rounded total and
     * one detail per person. The details are enriched from the person's attendance file and
     * filtered, sorted and cut to count, where 0 means no limit.
     */
    public void handlerAttRankData(List<AttDataSourceModel> showList, long affiliateAdminOrgId,
            Date chooseStartDate, Date chooseEndDate,
            Map<Long, Long> staticsFileBoIdMap, int count,
            Map<Long, Map<Long, Double>> attItemDetailMap,
            Map<Long, Set<Long>> sourceToItemsSetMap, DynamicObject[] dailySources) {
        if (LOG.isInfoEnabled()) {
            LOG.info("AttStatisticsServiceHelper#handlerAttRankData  start");
        }
        // Duplicate source ids keep the later record.
        Map<Long, DynamicObject> dailySourceMap =
                Arrays.stream(dailySources).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v2));
        // 获得人员和档案的集合
        Map<Long, Set<Long>> personToAttFileBoMap = Maps.newHashMapWithExpectedSize(16);
        // Inverts the boid→person map, because one person can own several files. For example,
        // {11→5, 12→5, 13→6} becomes {5→{11,12}, 6→{13}}.
        for (Map.Entry<Long, Long> entry : staticsFileBoIdMap.entrySet()) {
            Long personId = entry.getValue();
            Long fileBoId = entry.getKey();
            Set<Long> fileBoIdSet = personToAttFileBoMap.computeIfAbsent(personId, e -> new HashSet<>(16));
            fileBoIdSet.add(fileBoId);
        }
        for (AttDataSourceModel attDataSourceModel : showList) {
            Long itemSourceId = attDataSourceModel.getAttDataSourceId();
            DynamicObject dailySourceDy = dailySourceMap.get(itemSourceId);
            // Models whose source is not in dailySources are skipped entirely and keep their
            // existing value and details.
            if (null == dailySourceDy) {
                continue;
            }
            String valMethod = dailySourceDy.getString("valtakmethod");
            attDataSourceModel.setValTakeMethod(valMethod);
            double sourceModelValue = 0D;
            List<AttDataSourceDetailsModel> attDataSourceDetailsModelList = new ArrayList<>(10);
            Set<Long> itemsSet = sourceToItemsSetMap.get(itemSourceId);
            // A source with no items gets an empty detail list, and its value is left as it was.
            if (CollectionUtils.isEmpty(itemsSet)) {
                attDataSourceModel.setAttDataSourceDetails(Collections.emptyList());
                continue;
            }

            if (LOG.isInfoEnabled()) {
                LOG.info("AttStatisticsServiceHelper#handlerAttRankData personToAttFileBoMap={}",
                        personToAttFileBoMap.size());
            }
            // 赋值明细
            for (Map.Entry<Long, Set<Long>> entries : personToAttFileBoMap.entrySet()) {
                Set<Long> fileBoIdSet = entries.getValue();
                Long personId = entries.getKey();
                AttDataSourceDetailsModel attDataSourceDetailsModel = new AttDataSourceDetailsModel();
                attDataSourceDetailsModel.setPersonId(personId);
                double personSourceDetailsValue = 0d;
                // For example, person 5 has files 11 and 12, the items are {100, 101}, file 11 has
                // {100:2.0} and file 12 has {100:1.5, 101:0.5}. That gives 2.0+1.5+0.5 = 4.0.
                // Files or items without values add nothing.
                for (Long fileBoId : fileBoIdSet) {
                    Map<Long, Double> attItemMap = attItemDetailMap.get(fileBoId);
                    if (attItemMap == null) {
                        continue;
                    }
                    for (Long itemId : itemsSet) {
                        Double attItemValue = attItemMap.get(itemId);
                        if (attItemValue != null) {
                            personSourceDetailsValue += attItemValue;
                        }
                    }
                }
                attDataSourceDetailsModel.setStaValue(personSourceDetailsValue);
                sourceModelValue += personSourceDetailsValue;
                attDataSourceDetailsModelList.add(attDataSourceDetailsModel);
            }
            // The total is rounded half-up to three decimals and trailing zeros are stripped. So
            // 2.34567 becomes "2.346", 4.0 becomes "4", and 1200.0 prints as "1200" because
            // toPlainString avoids exponent form.
            BigDecimal bigDecimal = BigDecimal.valueOf(sourceModelValue);
            String attDataSourceValueStr =
                    bigDecimal.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            attDataSourceModel.setAttDataSourceValue(attDataSourceValueStr);
            attDataSourceModel.setAttDataSourceDetails(attDataSourceDetailsModelList);
        }
        // 获取团队档案数据
        Set<Long> personIdSet = showList.stream().filter(d -> !CollectionUtils.isEmpty(d.getAttDataSourceDetails()))
                .flatMap(d -> d.getAttDataSourceDetails().stream().map(AttDataSourceDetailsModel::getPersonId))
                .collect(Collectors.toSet());
        if (LOG.isInfoEnabled()) {
            LOG.info("AttStatisticsServiceHelper#handlerAttRankData get headsculpture start");
        }
        Map<Long, String> personImgMap = AttFileQueryServiceImpl.getInstance()
                .queryPersonImgMap(new ArrayList<>(personIdSet));
        if (LOG.isInfoEnabled()) {
            LOG.info("AttStatisticsServiceHelper#handlerAttRankData get headsculpture end");
        }
        // Each person id maps to one attendance file for this org and chosen date range. It
        // supplies the org, job and name fields below.
        Map<Long, DynamicObject> attFileMap =
                TeamHomeServiceHelper.getInstance().getAttFile(personIdSet, affiliateAdminOrgId, chooseStartDate, chooseEndDate);
        if (LOG.isInfoEnabled()) {
            LOG.info("AttStatisticsServiceHelper#handlerAttRankData get file end");
        }
        for (AttDataSourceModel attDataSourceModel : showList) {
            List<AttDataSourceDetailsModel> attDataSourceDetails = attDataSourceModel.getAttDataSourceDetails();
            if (HRCollUtil.isEmpty(attDataSourceDetails)) {
                continue;
            }
            for (AttDataSourceDetailsModel attDataSourceDetail : attDataSourceDetails) {
                Long personIdL = attDataSourceDetail.getPersonId();
                attDataSourceDetail.setPictureUrl(personImgMap.get(personIdL));
                // Persons without a file keep a null person number and are removed by the filter
                // below.
                DynamicObject attFileDy = attFileMap.get(personIdL);
                if (attFileDy != null) {
                    attDataSourceDetail.setBoId(attFileDy.getLong("boid"));
                    attDataSourceDetail.setDepemp(attFileDy.getString("adminorg.name"));
                    attDataSourceDetail.setJob(attFileDy.getString("job.name"));
                    attDataSourceDetail.setPosition(attFileDy.getString("position.name"));
                    attDataSourceDetail.setAttfileNumber(attFileDy.getString("number"));
                    attDataSourceDetail.setPersonName(attFileDy.getString("attperson.name"));
                    attDataSourceDetail.setPersonNumber(attFileDy.getString("attperson.number"));
                    attDataSourceDetail.setOrg(attFileDy.getString("org.name"));
                    attDataSourceDetail.setCompany(attFileDy.getString("company.name"));
                    attDataSourceDetail.setAffiliateAdminOrg(attFileDy.getString("affiliateadminorg.name"));
                }
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("AttStatisticsServiceHelper#handlerAttRankData sort start", personToAttFileBoMap.size());
            }

            // A new list is assigned to the local variable, so it must be set back on the model,
            // which happens at the end of this loop.
            attDataSourceDetails = attDataSourceDetails.stream()
                    .filter(model -> model.getPersonNumber() != null).collect(Collectors.toList());
            // Order comes from AttDataSourceDetailsModel's natural ordering.
            Collections.sort(attDataSourceDetails);
            if (LOG.isInfoEnabled()) {
                LOG.info("AttStatisticsServiceHelper#handlerAttRankData sort end", personToAttFileBoMap.size());
            }
            // A count of 0 keeps everyone. Otherwise the first count entries after sorting are
            // kept, so count 3 with 10 people keeps the top 3. The copy avoids holding a subList
            // view of the larger list.
            if (count != 0 && count < attDataSourceDetails.size()) {
                attDataSourceDetails = new ArrayList<>(attDataSourceDetails.subList(0, count));
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("AttStatisticsServiceHelper#handlerAttRankData subList end", personToAttFileBoMap.size());
            }
            attDataSourceModel.setAttDataSourceDetails(attDataSourceDetails);

        }
        if (LOG.isInfoEnabled()) {
            LOG.info("AttStatisticsServiceHelper#handlerAttRankData  end");
        }
    }

    /**
     * 获取期间排档 id Set
     *
     * @param chooseStartDate 过滤开始日期
     * @param chooseEndDate   过滤结束日期
     */
    public Set<Long> getPeriodEntryIdSet(Date chooseStartDate, Date chooseEndDate, Set<Long> attFileBoIds) {
        // Only the periodentry.id property is queried, for the given file boids. The result holds
        // distinct ids.
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        perAttPeriodQueryParam.setAttFileBoIdSet(attFileBoIds);
        perAttPeriodQueryParam.setProperties("periodentry.id");
        // Both dates are needed to filter. Then only periods lying wholly inside the window match,
        // that is, start on or after chooseStartDate and end on or before chooseEndDate. If either
        // date is null, there is no date filter.
        if (chooseStartDate != null && chooseEndDate != null) {
            QFilter qFilter = new QFilter("enddate", "<=", chooseEndDate);
            qFilter.and(new QFilter("startdate", ">=", chooseStartDate));
            perAttPeriodQueryParam.setExtendQFilter(qFilter);
        }
        List<DynamicObject> list = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(perAttPeriodQueryParam);
        return list.stream().map(d -> d.getLong("periodentry.id")).collect(Collectors.toSet());
    }

    /**
     * 获取日数据统计来源与考勤项目id集合的映射关系
     */
    public Map<Long, Set<Long>> getSourceToItemsSetMap(DynamicObject[] dailySources) {
        // A null array yields an immutable empty map, so callers must not add to it.
        if (dailySources == null) {
            return Collections.emptyMap();
        }
        Map<Long, Set<Long>> sourceToItemsSetMap = Maps.newHashMapWithExpectedSize(dailySources.length);
        for (DynamicObject dynamicObject : dailySources) {
            Long id = dynamicObject.getLong("id");
            long kpiId;
            // For a configured target with a non-zero teamhomekpi id, the source maps to that
            // single id. Because of short-circuiting, kpiId is assigned only when beConfigTarget
            // is true. Otherwise the source maps to the attitem ids of its entry rows.
            if (AttStatisticsTargetServiceHelper.getInstance().beConfigTarget(dynamicObject)
                    && (kpiId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "teamhomekpi")) != 0) {
                Set<Long> itemSet = sourceToItemsSetMap.computeIfAbsent(id, e -> new HashSet<>(16));
                itemSet.add(kpiId);
            } else {
                DynamicObjectCollection sourceEntries = dynamicObject.getDynamicObjectCollection("entryentity");
                // computeIfAbsent merges item sets for repeated source ids. A source with no entry
                // rows still gets an empty set, which handlerAttRankData treats like a missing
                // one.
                Set<Long> itemSet = sourceToItemsSetMap.computeIfAbsent(id, e -> new HashSet<>(16));
                for (DynamicObject itemDy : sourceEntries) {
                    Long itemId = itemDy.getLong("attitem.id");
                    itemSet.add(itemId);
                }
            }
        }
        return sourceToItemsSetMap;
    }

    /**
     * 查询每日考勤项目数值
     */
    public Map<Long, Map<Long, Double>> queryDailyAttItemValue(Date queryDate, Set<Long> attFileBoIds,
            Set<Long> attItemIds) {
        // Calls the remote IAttRecordService method getDailyAttItemDataByDate with the item ids,
        // the date and the file boids, in that order, as lists. The result is cast without a
        // check. Callers read it as file boid → (item id → value).
        return (Map<Long, Map<Long, Double>>) WTCServiceHelper.invokeWtcWtteBizService("IAttRecordService",
                        "getDailyAttItemDataByDate", new Object[]{new ArrayList<>(attItemIds), queryDate,
                                new ArrayList<>(attFileBoIds)});
    }

    /**
     * 查询刷卡人员 和 应签人员
     * @param queryDate 查询日期
     * @param attFileBoIds 符合查询条件的考勤档案
     * @return  item1 刷卡人员   item2 应签人员
     */
    public Tuple<Integer, Integer> queryResultTuple (Date queryDate, Set<Long> attFileBoIds) {
        // Queries the two predefined items together: punch count and required punch time.
        Set<Long> attItemIds = Sets.newHashSet(PreDataAttItem.PD_OR_1100_S, PreDataAttItem.PD_AT_1010);
        // 每日项目数值
        Map<Long, Map<Long, Double>> attItemValueMap = queryDailyAttItemValue(queryDate, attFileBoIds, attItemIds);
        int signCardCount = 0;
        int shouldSignCardCount = 0;
        // Counts files, not distinct people. A file missing from the result counts toward neither
        // total, and a null or non-positive value is not counted. For example, files A {punch 2,
        // required 8}, B {required 8} and a missing C give (1, 2).
        for (Long attFileBoId : attFileBoIds) {
            // 单个档案的每日项目数量值Map(key=考勤项目id,value=值)
            Map<Long, Double> attItemValueOfSingleFileMap = attItemValueMap.get(attFileBoId);
            if (attItemValueOfSingleFileMap == null) {
                continue;
            }
            // 刷卡次数
            Double signCardValue = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_OR_1100_S);
            if (signCardValue != null && signCardValue > 0) {
                signCardCount++;
            }
            // 应签(打卡)时长
            Double shouldSignCardTime = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_AT_1010);
            if (shouldSignCardTime != null && shouldSignCardTime > 0) {
                shouldSignCardCount ++;
            }

        }
        return new Tuple<>(signCardCount, shouldSignCardCount);
    }
}
