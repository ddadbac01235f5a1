package kd.wtc.wtss.business.attstatistics;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModelConfigData;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/**
 * <code>IAttStatisticsService</code>
 * 考勤统计接口
 */
public interface IAttStatisticsService {

    /**
     * 获取考勤统计数据
     *
     * @param queryParam 查询参数
     * @return 结果
     */
    List<AttDataSourceModel> getAttStatisticsData(AttStatisticQueryParam queryParam);

    /**
     * 计算考勤统计指标
     *
     * @param queryParam    查询参数
     * @param achievementDys 指标配置信息
     * @return 结果
     */
    List<AttDataSourceModel> calAttStatisticsData(AttStatisticQueryParam queryParam, DynamicObject[] achievementDys);

    /**
     * 获取考勤排名or 图表数据接口
     *
     * @param queryParam 查询参数
     * @return 结果信息
     */
    List<AttDataSourceModel> getAttRankOrChartData(AttStatisticQueryParam queryParam);

    /**
     * 计算考勤排名or图表指标
     * @param statisticList 统计指标值
     * @param achievementDys 指标配置信息
     * @param queryParam 查询参数
     * @return 结果
     */
    List<AttDataSourceModel> calAttRankOrChartData(List<AttDataSourceModel> statisticList, DynamicObject[] achievementDys,
                                                   AttStatisticQueryParam queryParam);

    /**
     * 获取员工的明细统计数据
     *
     * @param queryParam 查询参数
     * @param loadType 加载类型
     * @return 结果
     */
    AttDataSourceModel getAttStatisticsPersonDetailData(AttStatisticQueryParam queryParam, int loadType);

    /**
     * 获取考勤统计数据源配置
     *
     * @param userId 用户 id
     * @param ruleId 规则 id
     * @param staTypeEnum 团队考勤统计类型
     * @param staCombinationConfProEnum 团队考勤统计配置维度
     * @param loadConfig 是否加载配置
     * @param staCombinationTerminal 团队考勤统计联合端
     * @return 结果
     */
    AttDataSourceModelConfigData queryAttDataSourceModel(long userId, long ruleId, StaTypeEnum staTypeEnum,
            StaCombinationConfProEnum staCombinationConfProEnum, boolean loadConfig, StaCombinationTerminal staCombinationTerminal);

}
