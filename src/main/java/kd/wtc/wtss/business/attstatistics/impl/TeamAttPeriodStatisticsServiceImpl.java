/*
 * Builds period team attendance statistics over a start–end range, following the same two paths as
 * the daily variant: home statistics and rank or chart data. Item values come from the remote
 * IAttRecordService method getAttItemValueByPeriodSet, called through DispatchServiceHelper. The
 * call takes period entries, item ids, file version ids and the query start and end dates from the
 * parameter. Configuration and source records come from the PERIOD entity. The configured showList
 * is returned after the inherited helpers process it. Both calc methods act only when the
 * parameter's stat type is PERIOD.
 */
package kd.wtc.wtss.business.attstatistics.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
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
 * 团队考勤统计-周期统计实现类
 */
public class TeamAttPeriodStatisticsServiceImpl extends AbstractTeamAttStatisticsService {

    /**
     * Resolves the instance through WTCAppContextHelper's bean lookup instead of constructing it.
     */
    public static TeamAttPeriodStatisticsServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(TeamAttPeriodStatisticsServiceImpl.class);
    }

    /**
     * 获取考勤统计数据（人员考勤：主页）
     *
     * @param attStatisticQueryParam 统计参数实体类
     * @return List<AttDataSourceModel>  按近期统计项类型，key=考勤档案id value=统计项id列表对应的数据
     */
    @Override
    public List<AttDataSourceModel> getAttStatisticsData(AttStatisticQueryParam attStatisticQueryParam) {

        // The attendance file ids taken from the map's keys scope the result to the team.
        Set<Long> attFileBoIds = attStatisticQueryParam.getAttFileMap().keySet();

        // The configuration is always requested as PERIOD and ATT_STATISTICS here, whatever the
        // parameter carries.
        AttDataSourceModelConfigData attDataSourceModelConfigData = queryAttDataSourceModel(attStatisticQueryParam.getPersonId(),
                attStatisticQueryParam.getRuleId(),
                StaTypeEnum.PERIOD,
                StaCombinationConfProEnum.ATT_STATISTICS, true, attStatisticQueryParam.getStaCombinationTerminal());

        List<AttDataSourceModel> showList = attDataSourceModelConfigData.getShowList();
        // A null or empty show list is returned before any source is loaded.
        if (CollectionUtils.isEmpty(showList)) {
            return showList;
        }

        Object[] attDataSourceIdArr = showList.stream().map(AttDataSourceModel::getAttDataSourceId).toArray();
        // The helper is bound to the period item entity number, so the ids resolve against period
        // sources.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(StaTypeEnum.PERIOD.getItemEntityNum());
        DynamicObject[] dailySources = hrBaseServiceHelper.loadDynamicObjectArray(attDataSourceIdArr);

        //1、计算数据
        List<AttDataSourceModel> attDataSourceModels = calAttStatisticsData(attStatisticQueryParam, dailySources);

        //2、计算KPI
        calcStatisticsKpiData(attStatisticQueryParam, dailySources,attDataSourceModels);

        //3、组合 - 个别日期，返回原数据
        handlerAttStatisticsData(attStatisticQueryParam.getStaCombinationTerminal(), attFileBoIds, showList, attDataSourceModels);

        // As in the daily path, the caller receives the configured showList, not the computed
        // model list.
        return showList;
    }



    /**
     * 计算考勤统计数据（人员考勤：近期）
     *
     * @param attStatisticQueryParam 统计参数实体
     * @param dailySources       统计数据源数组
     * @return List<AttDataSourceModel>  按近期统计项类型，key=考勤档案id value=统计项id列表对应的数据
     */
    @Override
    public List<AttDataSourceModel> calAttStatisticsData(AttStatisticQueryParam attStatisticQueryParam, DynamicObject[] dailySources) {
        // A parameter whose stat type is not PERIOD gets an empty list, which then flows into the
        // KPI and combination steps.
        if (StaTypeEnum.PERIOD == attStatisticQueryParam.getStaTypeEnum()) {
            Set<Long> attFileIdSet = attStatisticQueryParam.getAttFileMap().keySet();
            Set<Long> attItemIds = SchemaServiceHelper.getInstance().getAllAttItemIds(dailySources);
            // Positional arguments must follow the service's order: period entries, item ids, file
            // version ids, start date, end date. Each set is copied into a list first. The
            // returned object is cast to the nested map without a type check.
            Map<Long, Map<Long, Double>> attItemMap = (Map) DispatchServiceHelper.invokeBizService("wtc", "wtte", "IAttRecordService", "getAttItemValueByPeriodSet", new Object[]{new ArrayList<>(attStatisticQueryParam.getPeriodEntrySet()), new ArrayList<>(attItemIds), new ArrayList<>(attStatisticQueryParam.getFileVidSet()), attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate()});

            // The file map and its key set, copied into a list, are passed for summing against the
            // fetched values.
            return MobileTeamHomeBusiness.getInstance().getAttStatisticsSumValue(attStatisticQueryParam.getAttFileMap(), dailySources, new ArrayList<Long>(attFileIdSet), attItemMap);
        }

        return Collections.emptyList();
    }

    /**
     * 获取考勤统计数据（人员考勤：排名、图表）
     *
     * @param attStatisticQueryParam 统计参数实体类
     * @return 返回List，AttDataSourceModel对象；AttDataSourceModel对象中的attItemValues：key=考勤档案id，value = 排名对应的列表（originRankList、detailsRankList、rankList）
     */
    @Override
    public List<AttDataSourceModel> getAttRankOrChartData(AttStatisticQueryParam attStatisticQueryParam) {// 人员考勤：排名图表

        Map<Long, Long> staticsFileBoIdMap = attStatisticQueryParam.getAttFileMap();
        Set<Long> attFileBoIds = staticsFileBoIdMap.keySet();

        //1、根据方案id, 获取考勤统计数据源得到统计列表-showList，然后字段，去重得到数据源id数组，利用数据源id数组去重得到统计项id数组
        AttDataSourceModelConfigData attDataSourceModelConfigData = queryAttDataSourceModel(attStatisticQueryParam.getPersonId(),
                attStatisticQueryParam.getRuleId(),
                StaTypeEnum.PERIOD,
                attStatisticQueryParam.getStaCombinationConfProEnum(), true,
                attStatisticQueryParam.getStaCombinationTerminal());

        List<AttDataSourceModel> showList = attDataSourceModelConfigData.getShowList();

        //档案或者统计列表为空
        if (CollectionUtils.isEmpty(attFileBoIds) || CollectionUtils.isEmpty(showList)) {
            return showList;
        }

        Object[] attDataSourceIdArr = showList.stream().map(AttDataSourceModel::getAttDataSourceId).toArray();

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(StaTypeEnum.PERIOD.getItemEntityNum());
        DynamicObject[] dailySources = hrBaseServiceHelper.loadDynamicObjectArray(attDataSourceIdArr);

        // calAttRankOrChartData returns the showList it was given, filled in place, so both
        // returns below hand back that same list.
        List<AttDataSourceModel> attDataSourceModels = calAttRankOrChartData(showList, dailySources,attStatisticQueryParam);
        if (CollectionUtils.isEmpty(attDataSourceModels)) {
            return attDataSourceModels;
        }
        return showList;
    }

    /**
     * 根据showList和dailySources,attStatisticQueryParam计算出结果，并赋值给showList返回
     */
    @Override
    public List<AttDataSourceModel> calAttRankOrChartData(List<AttDataSourceModel> showList, DynamicObject[] dailySources,AttStatisticQueryParam attStatisticQueryParam) {

        if(StaTypeEnum.PERIOD == attStatisticQueryParam.getStaTypeEnum()){
            // Source-to-item map kept for the rank step, which splits fetched values per source.
            Map<Long, Set<Long>> sourceToItemsSetMap = AttStatisticsServiceHelper.getInstance().getSourceToItemsSetMap(dailySources);

            // 3、查询统计项数据
            Set<Long> attItemIds = SchemaServiceHelper.getInstance().getAllAttItemIds(dailySources);
            // The same remote period query as calAttStatisticsData, with the same argument order.
            Map<Long, Map<Long, Double>> attItemDetailMap = (Map) DispatchServiceHelper.invokeBizService("wtc", "wtte", "IAttRecordService", "getAttItemValueByPeriodSet", new Object[]{new ArrayList<>(attStatisticQueryParam.getPeriodEntrySet()), new ArrayList<>(attItemIds), new ArrayList<>(attStatisticQueryParam.getFileVidSet()), attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate()});

            // Chart KPI values are computed from the fetched map before rank data is filled.
            calcChartKpiData(attItemDetailMap, attStatisticQueryParam, dailySources);

            // 4、填充排序数据，前端根据showFlag判断显示何种排序数据（近期、排名明细、排名、不显示）
            handlerAttRankData(showList, attStatisticQueryParam.getAffiliateAdminOrgId(), attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate(), attStatisticQueryParam.getAttFileMap(), getShowRankCount(attStatisticQueryParam.getCount()), attItemDetailMap, sourceToItemsSetMap, dailySources);
        }


        // For a non-PERIOD parameter the list comes back unchanged.
        return showList;
    }

    /**
     * 获取员工考勤数据明细（日周月员工考勤明细）
     *
     * @param attStatisticQueryParam 统计参数实体
     * @param showCount              显示数量
     * @return 统计数据源对应的AttDataSourceModel对象
     */
    @Override
    public AttDataSourceModel getAttStatisticsPersonDetailData(AttStatisticQueryParam attStatisticQueryParam, int showCount) {

        //1、获取统计数据源项
        DynamicObject dailySource = AttStatisticsServiceHelper.getInstance().getResourceDy(attStatisticQueryParam.getStaTypeEnum(),
                attStatisticQueryParam.getChickSourceId());

        AttDataSourceModel baseAttDataSourceModel = AttStatisticsServiceHelper.getInstance().getBaseAttDataSourceModel(dailySource);
        // The singleton list holds one model, which calAttRankOrChartData fills in place.
        List<AttDataSourceModel> attDataSourceModels = Collections.singletonList(baseAttDataSourceModel);

        //2、计算排名和图表数据
        attStatisticQueryParam.setCount(showCount);
        calAttRankOrChartData(attDataSourceModels, new DynamicObject[]{dailySource}, attStatisticQueryParam);

        // Returns the single model, filled only if the parameter's type was PERIOD.
        return attDataSourceModels.get(0);
    }
}
