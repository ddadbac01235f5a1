/*
 * Loads team attendance card settings and merges KPI figures into the caller's statistics data.
 * queryAttDataSourceModel fetches the card display configuration through
 * AttStatisticsServiceHelper and replaces null units with blanks. Detail and rank handling are
 * passed straight to that helper. For each daily source that has a KPI configured, both KPI
 * methods first ask the AttTargetQueryExpandService plugin through callReplace. They fall back to
 * the IAttTargetQueryService registered for the KPI id when the plugin gives nothing usable. The
 * chart method adds entries to the caller's attItemDetailMap, and the statistics method overwrites
 * value and unit on the models it is given.
 */
package kd.wtc.wtss.business.attstatistics;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.Pair;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.sdk.wtc.wtss.business.teamhome.AttTargetQueryExpandService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModelConfigData;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/**
 * description: 抽象团队考勤统计服务类
 */
public abstract class AbstractTeamAttStatisticsService implements IAttStatisticsService {

    /**
     * Plugin key passed to HRPlugInProxyFactory.create by both KPI methods to look up
     * implementations of the extension interface.
     */
    public static String TARGET_QUERY_EXP_SERVICE = "kd.sdk.wtc.wtss.business.teamhome.AttTargetQueryExpandService";

    /**
     * Row limit used for rankings when the caller supplies no count.
     */
    private static final int SHOW_RANK_COUNT = 20;

    /**
     * Turns the configured count into a row limit: null gives 20, 0 means no limit
     * (Integer.MAX_VALUE), and any other value, negatives included, is returned unchanged, so 5
     * gives 5.
     */
    protected int getShowRankCount(Integer showCount){
        if (showCount == null){
            return SHOW_RANK_COUNT;
        }

        if(showCount == 0){
            return Integer.MAX_VALUE;
        }
        return showCount;
    }

    /**
     * 查询卡片显示配置
     *
     * @param userId 用户 id
     * @param ruleId 规则 id
     * @param staTypeEnum 团队考勤统计类型
     * @param staCombinationConfProEnum 团队考勤统计配置维度
     * @param loadConfig 是否加载配置
     * @param staCombinationTerminal 团队考勤统计联合端
     */
    @Override
    public AttDataSourceModelConfigData queryAttDataSourceModel(long userId, long ruleId,
                                                                StaTypeEnum staTypeEnum,
                                                                StaCombinationConfProEnum staCombinationConfProEnum,
                                                                boolean loadConfig,
                                                                StaCombinationTerminal staCombinationTerminal) {
        // 获取考勤统计配置
        AttDataSourceModelConfigData attDataSourceModelConfigData = AttStatisticsServiceHelper.getInstance()
                .queryAttDataSourceModel(userId, ruleId, staTypeEnum, staCombinationConfProEnum,
                                         loadConfig, staCombinationTerminal);

        // Null units become empty strings, so the card shows a blank instead of null. The models
        // are changed in place, and the same config object the helper built is returned.
        if (attDataSourceModelConfigData != null
                && WTCCollections.isNotEmpty(attDataSourceModelConfigData.getShowList())) {
            for (AttDataSourceModel attDataSourceModel : attDataSourceModelConfigData.getShowList()) {
                if (attDataSourceModel.getUnit() == null) {
                    attDataSourceModel.setUnit("");
                }
            }

        }
        return attDataSourceModelConfigData;
    }

    /**
     * 处理明细数据统计
     *
     * @param staCombinationTerminal     联合端
     * @param attFileBoIds               考勤档案id集合
     * @param showList                   结果集
     * @param attStatisticsData          明细统计结果
     */
    protected void handlerAttStatisticsData(StaCombinationTerminal staCombinationTerminal,
                                            Set<Long> attFileBoIds,
                                            List<AttDataSourceModel> showList,
                                            List<AttDataSourceModel> attStatisticsData) {
        // 统计明细考勤项
        AttStatisticsServiceHelper.getInstance().handlerAttStatisticsDataPlus(staCombinationTerminal, attFileBoIds,
                showList, attStatisticsData);
    }

    /**
     * 处理统计考勤项排名
     *
     * @param showList                  固定结果集
     * @param affiliateAdminOrgId       行政组织id
     * @param chooseStartDate           选择周期开始
     * @param chooseEndDate             选择周期结束
     * @param staticsFileBoIdMap        统计的档案id
     * @param showCount                 列表显示统计行数
     * @param attItemDetailMap          档案考勤项明细
     * @param sourceToItemsSetMap       统计项映射考勤项信息
     * @param dailySources              统计项源数据
     */
    protected void handlerAttRankData(List<AttDataSourceModel> showList,
                                      long affiliateAdminOrgId,
                                      Date chooseStartDate,
                                      Date chooseEndDate,
                                      Map<Long, Long> staticsFileBoIdMap,
                                      int showCount,
                                      Map<Long, Map<Long, Double>> attItemDetailMap,
                                      Map<Long, Set<Long>> sourceToItemsSetMap,
                                      DynamicObject[] dailySources) {
        // The whole ranking computation is done by the helper; this method adds nothing but the
        // call.
        AttStatisticsServiceHelper.getInstance().handlerAttRankData(showList, affiliateAdminOrgId, chooseStartDate,
                chooseEndDate, staticsFileBoIdMap, showCount, attItemDetailMap, sourceToItemsSetMap, dailySources);
    }

    /**
     * 计算图表指标配置项数据
     *
     * @param attItemDetailMap          档案考勤项明细
     * @param attStatisticQueryParam    查询入参
     * @param dailySources              统计项源数据
     */
    protected void calcChartKpiData(Map<Long, Map<Long, Double>> attItemDetailMap,
                                      AttStatisticQueryParam attStatisticQueryParam,DynamicObject[] dailySources) {
        //初始化结果实体
        Map<Long, Map<Long, Double>> attTargetDetailMap = Maps.newHashMapWithExpectedSize(16);
        // Results first go into attTargetDetailMap and are merged into attItemDetailMap only after
        // every source is processed. Sources without a configured KPI contribute nothing.
        for (DynamicObject dailySourceDy : dailySources) {
            // 该考勤项是否配置指标KPI
            if (AttStatisticsTargetServiceHelper.getInstance().beConfigTarget(dailySourceDy)) {
                Map<Long, Double> targetChartData = null;
                //获取到指标id
                long kpiId = WTCDynamicObjectUtils.getBaseDataId(dailySourceDy, "teamhomekpi");

                // A new proxy is created for every KPI-configured source, inside the loop.
                HRPluginProxy<AttTargetQueryExpandService> pluginProxy = HRPlugInProxyFactory.create(null,
                        AttTargetQueryExpandService.class, TARGET_QUERY_EXP_SERVICE, null);
                // callReplace returns one result per plugin implementation; only the first element
                // is ever used below.
                List<Map<Long, Double>> expendData = pluginProxy
                        .callReplace(expandService -> expandService.getTargetChartData(attStatisticQueryParam, kpiId));
                // With no plugin result, the built-in service for this KPI id is used. If no
                // service is registered either, targetChartData stays null and the source adds
                // nothing.
                if (WTCCollections.isEmpty(expendData)) {
                    //获取图表扩展服务
                    IAttTargetQueryService attTargetQueryService = AttStatisticsTargetServiceHelper.getInstance()
                            .getAttTargetQueryService(kpiId);
                    //获取数据
                    if (attTargetQueryService != null) {
                        targetChartData = attTargetQueryService.getTargetChartData(attStatisticQueryParam, kpiId);
                    }
                } else {
                    Map<Long, Double> map = expendData.get(0);
                    // An empty first map from the plugin is treated like no result and falls back
                    // to the built-in service in the same way.
                    if(HRMapUtils.isEmpty(map)){
                        //获取图表扩展服务
                        IAttTargetQueryService attTargetQueryService = AttStatisticsTargetServiceHelper.getInstance()
                                .getAttTargetQueryService(kpiId);
                        //获取数据
                        if (attTargetQueryService != null) {
                            targetChartData = attTargetQueryService.getTargetChartData(attStatisticQueryParam, kpiId);
                        }
                    } else {
                        // A non-empty plugin map wins, and the built-in service is not called.
                        targetChartData = expendData.get(0);
                    }
                }
                if (targetChartData != null) {
                    for (Map.Entry<Long, Double> entries : targetChartData.entrySet()) {
                        // Pivots each result from key → value into key → (kpiId → value). For
                        // example, KPI 7 returning {1001: 3.5} stores {1001: {7: 3.5}`}`. A later
                        // KPI 8 returning {1001: 2.0} extends it to {1001: {7: 3.5, 8: 2.0}}.
                        Map<Long, Double> targetMap = attTargetDetailMap.computeIfAbsent(entries.getKey(),
                                k -> Maps.newHashMapWithExpectedSize(1));
                        targetMap.put(kpiId, entries.getValue());
                    }
                }
            }
        }
        // Merges into the caller's map. For a key already present, the KPI entries are added with
        // putAll, so {1001: {50: 8.0}} becomes {1001: {50: 8.0, 7: 3.5}}, and an equal inner id is
        // overwritten. A new key gets the inner map itself, not a copy.
        for (Map.Entry<Long, Map<Long, Double>> entries : attTargetDetailMap.entrySet()) {
            Map<Long, Double> existData = attItemDetailMap.get(entries.getKey());
            if (existData != null) {
                Map<Long, Double> value = entries.getValue();
                if(WTCCollections.isNotEmpty(value)){
                    existData.putAll(value);
                }
            } else {
                attItemDetailMap.put(entries.getKey(), entries.getValue());
            }
        }

    }

    /**
     * 计算统计指标kpi数据
     *
     * @param attStatisticQueryParam    查询入参
     * @param dailySources              统计项源数据
     * @param attDataSourceModels    结果集
     */
    protected void calcStatisticsKpiData(AttStatisticQueryParam attStatisticQueryParam,DynamicObject[] dailySources,List<AttDataSourceModel> attDataSourceModels) {
        // Indexes daily sources by id so each model can find its source. When ids repeat, the
        // merge function keeps the later object.
        Map<Long, DynamicObject> dailySourceMap =
                Arrays.stream(dailySources).collect(Collectors.toMap(dy -> dy.getLong("id"),
                                                                     Function.identity(), (v1, v2) -> v2));
        // Models are updated in place. The models list, not dailySources, drives the loop, so
        // sources without a model are ignored.
        for (AttDataSourceModel attDataSourceModel : attDataSourceModels) {
            //考勤项源数据id
            DynamicObject daySourceDy = dailySourceMap.get(attDataSourceModel.getAttDataSourceId());
            // 该考勤项是否配置指标KPI
            if (AttStatisticsTargetServiceHelper.getInstance().beConfigTarget(daySourceDy)) {
                long kpiId = WTCDynamicObjectUtils.getBaseDataId(daySourceDy, "teamhomekpi");
                Pair<String, String> targetStatisticsData = null;
                HRPluginProxy<AttTargetQueryExpandService> pluginProxy = HRPlugInProxyFactory.create(null,
                        AttTargetQueryExpandService.class, TARGET_QUERY_EXP_SERVICE, null);
                // The plugin returns one pair per implementation; only the first is considered.
                List<Pair<String, String>> pairs = pluginProxy.callReplace(
                        expandService -> expandService.getTargetStatisticsData(attStatisticQueryParam, kpiId));
                // With an empty plugin list, the built-in service for the KPI id supplies the
                // pair, if such a service exists.
                if(WTCCollections.isEmpty(pairs)){
                    //获取图表扩展服务
                    IAttTargetQueryService attTargetQueryService = AttStatisticsTargetServiceHelper.getInstance()
                            .getAttTargetQueryService(kpiId);
                    //获取数据
                    if (attTargetQueryService != null) {
                        targetStatisticsData = attTargetQueryService.getTargetStatisticsData(attStatisticQueryParam,
                                kpiId);
                    }
                } else {
                    Pair<String, String> pair = pairs.get(0);
                    // A null first pair falls back to the built-in service just like an empty
                    // list.
                    if(null == pair){
                        //获取图表扩展服务
                        IAttTargetQueryService attTargetQueryService = AttStatisticsTargetServiceHelper.getInstance()
                                .getAttTargetQueryService(kpiId);
                        //获取数据
                        if (attTargetQueryService != null) {
                            targetStatisticsData = attTargetQueryService.getTargetStatisticsData(attStatisticQueryParam,
                                    kpiId);
                        }
                    } else {
                        targetStatisticsData = pairs.get(0);
                    }
                }
                // The pair's key becomes the shown value and its value the unit. For example,
                // ("92.5", "%") sets value 92.5 and unit %. When neither source gives a pair, the
                // model keeps its earlier value and unit.
                if (targetStatisticsData != null) {
                    attDataSourceModel.setAttDataSourceValue(targetStatisticsData.getKey());
                    attDataSourceModel.setUnit(targetStatisticsData.getValue());
                }
            }
        }

    }
}
