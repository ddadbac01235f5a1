/*
 * Builds daily team attendance statistics for one query date. getAttStatisticsData serves the
 * statistics home view, and getAttRankOrChartData serves rank and chart views. Each loads the
 * configured show list through queryAttDataSourceModel, loads the matching daily source records
 * and queries item values for the team's attendance files on that date. The results then go to the
 * inherited KPI and rank helpers. The configured showList is the list returned, so results reach
 * callers through its entries. Both calc methods act only when the parameter's stat type is DAILY;
 * otherwise they return an empty list or the list unchanged.
 */
package kd.wtc.wtss.business.attstatistics.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtss.business.attstatistics.AbstractTeamAttStatisticsService;
import kd.wtc.wtss.business.attstatistics.AttStatisticsServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileTeamHomeBusiness;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModelConfigData;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/**
 * 团队考勤统计-日统计实现类
 */
public class TeamAttDailyStatisticsServiceImpl extends AbstractTeamAttStatisticsService {

    private static final Log LOG = LogFactory.getLog(TeamAttDailyStatisticsServiceImpl.class);

    /**
     * Resolves the instance through WTCAppContextHelper's bean lookup instead of constructing it.
     */
    public static TeamAttDailyStatisticsServiceImpl getInstance(){
        return WTCAppContextHelper.getBean(TeamAttDailyStatisticsServiceImpl.class);
    }

    /**
     * 获取考勤统计数据（人员考勤：近期、排名、图表）
     * @param attStatisticQueryParam 统计请求参数类
     */
    @Override
    public List<AttDataSourceModel> getAttStatisticsData(AttStatisticQueryParam attStatisticQueryParam){// 人员考勤：主页
        // The map's keys are the attendance file ids that scope every query below; the whole map
        // is also passed on to the summing step.
        Map<Long, Long> staticsFileBoIdMap = attStatisticQueryParam.getAttFileMap();
        Set<Long> attFileBoIds = staticsFileBoIdMap.keySet();

        // The configuration is requested as DAILY and ATT_STATISTICS regardless of the stat type
        // and configuration property carried in the parameter.
        AttDataSourceModelConfigData attDataSourceModelConfigData = queryAttDataSourceModel(attStatisticQueryParam.getPersonId(),
                attStatisticQueryParam.getRuleId(), StaTypeEnum.DAILY, StaCombinationConfProEnum.ATT_STATISTICS, true, attStatisticQueryParam.getStaCombinationTerminal());

        List<AttDataSourceModel> showList = attDataSourceModelConfigData.getShowList();
        LOG.info("TeamAttDailyStatisticsServiceImpl#getAttStatisticsData showList={}",showList);
        // A null or empty show list is returned as is, before any source is loaded or value
        // queried.
        if(CollectionUtils.isEmpty(showList)){
            return showList;
        }
        // Builds one data source id per show entry, in showList order, for loading the source
        // records.
        Object[] attDataSourceIdArr = showList.stream().map(AttDataSourceModel::getAttDataSourceId).toArray();
        // The helper is bound to the daily item entity number, so the ids resolve against the
        // daily source entity and not the period one.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(StaTypeEnum.DAILY.getItemEntityNum());
        DynamicObject[] dailySources = hrBaseServiceHelper.loadDynamicObjectArray(attDataSourceIdArr);

        //1、计算统计值
        List<AttDataSourceModel> attDataSourceModels = calAttStatisticsData(attStatisticQueryParam, dailySources);
        //2、计算kpi
        calcStatisticsKpiData(attStatisticQueryParam, dailySources,attDataSourceModels);
        //3、组合 - 个别日期，返回原数据
        handlerAttStatisticsData(attStatisticQueryParam.getStaCombinationTerminal(), attFileBoIds, showList, attDataSourceModels);

        // The configured showList is returned, not the computed models; those models reach the
        // caller only through what handlerAttStatisticsData does with showList.
        return showList;
    }

    /**
     * 计算考勤统计数据
     * @param attStatisticQueryParam  统计请求参数类
     * @param dailySources     统计数据源dy数组
     */
    @Override
    public List<AttDataSourceModel> calAttStatisticsData(AttStatisticQueryParam attStatisticQueryParam, DynamicObject[] dailySources){
        // This checks the parameter's own stat type, not the DAILY type used to fetch
        // configuration. A parameter of another type gets an empty list here, and that empty list
        // then flows into the KPI and combination steps.
        if(StaTypeEnum.DAILY == attStatisticQueryParam.getStaTypeEnum()){
            Set<Long> attFileBoIds = attStatisticQueryParam.getAttFileMap().keySet();
            // Item ids are gathered across all loaded sources, so a single query covers every file
            // and item.
            Set<Long> attItemIds = SchemaServiceHelper.getInstance().getAllAttItemIds(dailySources);
            if (LOG.isDebugEnabled()){
                LOG.debug("call IAttRecordService#getDailyAttItemValueByDate attStatisticQueryParam.getQueryDate() = {}, attItemIds = {}, attFileBoIds = {}", attStatisticQueryParam.getQueryDate(), attItemIds, attFileBoIds);
            }
            // One query for the single query date, spanning all files and items at once.
            Map<Long,Map<Long,Double>> attItemDetailMap = AttStatisticsServiceHelper.getInstance().queryDailyAttItemValue(attStatisticQueryParam.getQueryDate(), attFileBoIds, attItemIds);
            LOG.info("calAttStatisticsData attItemDetailMap={}",attItemDetailMap);

            // The file ids are copied into a new list for the summing call, and the full file map
            // is passed alongside them.
            return  MobileTeamHomeBusiness.getInstance().getAttStatisticsSumValue(attStatisticQueryParam.getAttFileMap(),dailySources,new ArrayList<Long>(attFileBoIds),attItemDetailMap);
        }

        return Collections.emptyList();
    }

    /**
     * 获取考勤统计数据（人员考勤：排名、图表）
     * @return 返回List，AttDataSourceModel对象；AttDataSourceModel对象中的attItemValues：key=考勤档案id，value = 排名对应的列表（originRankList、detailsRankList、rankList）
     */
    @Override
    public List<AttDataSourceModel> getAttRankOrChartData(AttStatisticQueryParam attStatisticQueryParam){// 人员考勤：排名图表、人员排名明细

        // The guard skips the JSON serialization of the parameter when debug logging is off.
        if (LOG.isDebugEnabled()){
            LOG.debug("TeamAttDailyStatisticsServiceImpl#getAttRankOrChartData attStatisticQueryParam = {}", SerializationUtils.toJsonString(attStatisticQueryParam));
        }

        Map<Long, Long> staticsFileBoIdMap = attStatisticQueryParam.getAttFileMap();
        Set<Long> attFileBoIds = staticsFileBoIdMap.keySet();

        //1、根据方案id, 获取考勤统计数据源得到统计列表-showList，然后字段，去重得到数据源id数组，利用数据源id数组去重得到统计项id数组
        AttDataSourceModelConfigData attDataSourceModelConfigData = queryAttDataSourceModel(attStatisticQueryParam.getPersonId(),
                attStatisticQueryParam.getRuleId(), StaTypeEnum.DAILY, attStatisticQueryParam.getStaCombinationConfProEnum(), true,
                attStatisticQueryParam.getStaCombinationTerminal());

        if(LOG.isDebugEnabled()){
            LOG.debug("TeamAttDailyStatisticsServiceImpl#getAttRankOrChartData attDataSourceModelConfigData = {}", SerializationUtils.toJsonString(attDataSourceModelConfigData));
        }

        // Unlike the home path, the configuration property here comes from the parameter.
        List<AttDataSourceModel> showList = attDataSourceModelConfigData.getShowList();

        //档案或者日期查询范围为空
        if(CollectionUtils.isEmpty(attFileBoIds) || attStatisticQueryParam.getQueryDate() == null){
            return showList;
        }

        Object[] attDataSourceIdArr = showList.stream().map(AttDataSourceModel::getAttDataSourceId).toArray();

        // Sources are loaded from the daily item entity, in the same way as the home path.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(StaTypeEnum.DAILY.getItemEntityNum());
        DynamicObject[] dailySources = hrBaseServiceHelper.loadDynamicObjectArray(attDataSourceIdArr);

        //2、计算排名和图表数据
        calAttRankOrChartData(showList, dailySources,attStatisticQueryParam);

        if(LOG.isDebugEnabled()){
            LOG.debug("TeamAttDailyStatisticsServiceImpl#getAttRankOrChartData over!");
        }
        // showList has been filled in place by calAttRankOrChartData.
        return showList;
    }

    /**
     * 根据showList和dailySources,attStatisticQueryParam计算出结果，并赋值给showList返回
     */
    @Override
    public List<AttDataSourceModel> calAttRankOrChartData(List<AttDataSourceModel> showList, DynamicObject[] dailySources,AttStatisticQueryParam attStatisticQueryParam){

        // For a non-DAILY parameter nothing is computed, and showList is returned untouched.
        if(StaTypeEnum.DAILY == attStatisticQueryParam.getStaTypeEnum()){
            // 3、获取呈现项对应统计项的映射, 得到统计项列表
            Date queryDate = attStatisticQueryParam.getQueryDate();
            Set<Long> attFileBoIds = attStatisticQueryParam.getAttFileMap().keySet();

            // Maps each source id to its item ids; the same map is reused by the rank step to
            // split values per source.
            Map<Long, Set<Long>> sourceToItemsSetMap = AttStatisticsServiceHelper.getInstance().getSourceToItemsSetMap(dailySources);

            // Union of all item sets, so each item is queried once even when several sources share
            // it.
            Set<Long> itemsSet = sourceToItemsSetMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
            // 4、查询统计项数据
            Map<Long,Map<Long,Double>> attItemDetailMap = AttStatisticsServiceHelper.getInstance().queryDailyAttItemValue(queryDate, attFileBoIds, itemsSet);

            // Chart KPI values are computed from the same value map before the rank data is
            // filled.
            calcChartKpiData(attItemDetailMap, attStatisticQueryParam, dailySources);

            // Only the number of keys is logged, not the values. The null check guards the log
            // line alone; the map is passed on either way.
            if (attItemDetailMap != null) {
                LOG.info("calAttRankOrChartData#attItemDetailMap keys={}", attItemDetailMap.size());
            }
            // 5、填充排序数据，前端根据showFlag判断显示何种排序数据（近期、排名明细、排名、不显示）
            handlerAttRankData(showList, attStatisticQueryParam.getAffiliateAdminOrgId(), queryDate, queryDate, attStatisticQueryParam.getAttFileMap(), getShowRankCount(attStatisticQueryParam.getCount()), attItemDetailMap, sourceToItemsSetMap, dailySources);
        }

        return showList;
    }

    /**
     * 获取员工考勤数据明细（日周月员工考勤明细）
     */
    @Override
    public AttDataSourceModel getAttStatisticsPersonDetailData(AttStatisticQueryParam attStatisticQueryParam, int showCount) {
        AttStatisticsServiceHelper instance = AttStatisticsServiceHelper.getInstance();

        StaTypeEnum staTypeEnum = attStatisticQueryParam.getStaTypeEnum();
        //1、获取统计数据源项
        DynamicObject dailySource = instance.getResourceDy(staTypeEnum,attStatisticQueryParam.getChickSourceId());

        AttDataSourceModel baseAttDataSourceModel = instance.getBaseAttDataSourceModel(dailySource);
        // The singleton list cannot be resized; calAttRankOrChartData only fills the one model
        // inside it.
        List<AttDataSourceModel> attDataSourceModels = Collections.singletonList(baseAttDataSourceModel);

        //2、计算排名和图表数据
        attStatisticQueryParam.setCount(showCount);
        // If the parameter's type is not DAILY, this does nothing and the base model comes back
        // unfilled.
        calAttRankOrChartData(attDataSourceModels, new DynamicObject[]{dailySource},attStatisticQueryParam);
        if(LOG.isDebugEnabled()){
            LOG.debug("getAttStatisticsPersonDetailData#attDataSourceModels={}", attDataSourceModels);
        }

        return attDataSourceModels.get(0);
    }

}
