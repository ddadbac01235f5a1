/*
 * Builds the late-departure ranking for one query date over the attendance files carried by the
 * query parameter. The chart series comes straight from AttStatisticsTargetServiceHelper.
 * getDetailMap loads sign-card records and duty shifts keyed by file boid, resolves each person id
 * to a file object, and fills one row per resolved file. In each row, the last multi-punch sign
 * record gives the signoff time minus mustsignpoint in seconds. Rows are filtered by showdimen,
 * sorted, passed through transData on the latestduration key, and returned under "body" beside
 * "header".
 */
package kd.wtc.wtss.business.attstatistics.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.Pair;
import kd.sdk.wtc.wtp.business.attfile.AttMode;
import kd.sdk.wtc.wtss.business.teamhome.AttStatisticTargetQueryParam;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtss.business.attstatistics.AttStatisticsTargetServiceHelper;
import kd.wtc.wtss.business.attstatistics.IAttTargetQueryService;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.common.constants.team.target.TargetConst;

/**
 * @Description 分析目标-打卡延后排名服务实现类
 */
public class LatestOffWorkTargetQueryImpl implements IAttTargetQueryService {

    /**
     * Fetches the instance from the application context rather than constructing one.
     */
    public static LatestOffWorkTargetQueryImpl getInstance() {
        return WTCAppContextHelper.getBean(LatestOffWorkTargetQueryImpl.class);
    }


    @Override
    public Pair<String, String> getTargetStatisticsData(AttStatisticTargetQueryParam queryParam, Long kpiId) {
        return null;
    }

    @Override
    public Map<Long, Double> getTargetChartData(AttStatisticTargetQueryParam queryParam, Long kpiId) {
        // Delegates wholly to the helper, passing the query date and the file boid set.
        return AttStatisticsTargetServiceHelper.getInstance().getLatestOffWorkTargetData(queryParam.getQueryDate(), queryParam.thenAttFileSet());
    }

    @Override
    public Map<String, List<Map<String, String>>> getDetailMap(AttStatisticTargetQueryParam queryParam, DynamicObject dailyStaSource) {
        // File boids drive the sign-card and shift lookups, while the rows are driven by the
        // person ids in getAttFileMap's values.
        Set<Long> attFileBoIds = queryParam.thenAttFileSet();
        Date queryDate = queryParam.getQueryDate();
        Map<String, List<Map<String, String>>> retMap = Maps.newHashMap();
        retMap.put("header", getHeadersMap());
        // 1.签卡数据以及班次数据
        Map<Long, Map<Date, Map<String, Object>>> signCardInfoMap = AttStatisticsTargetServiceHelper.getInstance().getSignCardInfoMap(queryDate, attFileBoIds);
        DutyShiftResponse dutyShiftResponse = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(new ArrayList<>(attFileBoIds), queryDate, queryDate);
        // 2.获取档案
        HashSet<Long> attPersonSet = new HashSet<>(queryParam.getAttFileMap().values());
        // Keyed by person id; persons with no file for this org and date get no row.
        Map<Long, DynamicObject> attFileMap = TeamHomeServiceHelper.getInstance().getAttFile(attPersonSet, queryParam.getAffiliateAdminOrgId(), queryDate, queryDate);
        // 3.组装数据
        List<Map<String, String>> dataMap = Lists.newArrayListWithExpectedSize(10);

        // An empty person set leaves the body as an empty list.
        if (WTCCollections.isNotEmpty(attPersonSet)) {
            for (Long attPersonId : attPersonSet) {
                Map<String, String> rowMap = Maps.newHashMapWithExpectedSize(16);
                DynamicObject attFileDy = attFileMap.get(attPersonId);
                if (attFileDy == null) {
                    continue;
                }
                setFileBasePro(rowMap, attFileDy);
                // The boid, not the person id, is the key into both signCardInfoMap and
                // dutyShiftResponse.
                long attFileBoId = attFileDy.getLong("boid");
                rowMap.put("attdate", WTCDateUtils.date2Str(queryDate, "yyyy-MM-dd"));
                //2.班次
                Optional<Shift> currShiftHis = dutyShiftResponse.getCurrShiftHis(attFileBoId, queryDate);
                rowMap.put("shift", currShiftHis.map(Shift::getName).orElse("-"));

                //3.最后一次下班签卡
                Map<String, Object> lastShouldCardDataMap = getEndSignCardInfo(signCardInfoMap, attFileBoId, queryDate);
                // Stays 0 when there is no sign record or a time fails to parse, so such rows
                // count as not late for the showdimen filter.
                long duration = 0L;
                if (lastShouldCardDataMap == null) {
                    rowMap.put("shouldsignoffpoint", "-");
                    rowMap.put("signcardtime", "-");
                } else {
                    String signTimeStr = (String) lastShouldCardDataMap.get("signoff");
                    String endTimeStr = (String) lastShouldCardDataMap.get("mustsignpoint");
                    rowMap.put("shouldsignoffpoint", endTimeStr);
                    rowMap.put("signcardtime", signTimeStr);
                    Date signTime = WTCDateUtils.str2Date(signTimeStr, "yyyy-MM-dd HH:mm:ss");
                    Date endTime = WTCDateUtils.str2Date(endTimeStr, "yyyy-MM-dd HH:mm:ss");
                    if (signTime != null && endTime != null) {
                        // Each time is cut to whole seconds before subtracting. Example:
                        // mustsignpoint 18:00:00 and signoff 18:20:15 give 1215. Leaving before
                        // the point gives a negative value, which is still written to the row.
                        duration = (signTime.getTime() / 1000) - (endTime.getTime() / 1000);
                        rowMap.put("latestduration", String.valueOf(duration));
                    }
                }

                // With showdimen "1", only rows with a positive duration are kept; otherwise every
                // resolved row is kept, including rows showing "-".
                if (Objects.nonNull(dailyStaSource) && "1".equals(dailyStaSource.getString("showdimen"))) {
                    if (duration > 0L) {
                        dataMap.add(rowMap);
                    }
                } else {
                    dataMap.add(rowMap);
                }
            }
        }
        // Sorting uses the raw second counts in latestduration, before transData is applied to
        // that key.
        dataMap.sort(getMapComparator("latestduration"));
        transData(dataMap, "latestduration");
        retMap.put("body", dataMap);
        return retMap;
    }

    /**
     * The middle three keys match the row keys written in getDetailMap, placed between the base
     * top header and the base header.
     */
    private List<Map<String, String>> getHeadersMap() {
        List<Map<String, String>> headers = Lists.newArrayListWithExpectedSize(10);
        setBaseTopHeader(headers);
        headers.add(ImmutableMap.of("key", "shouldsignoffpoint", "caption", TargetConst.COL_SHOULDSIGNOFFPOINT.loadKDString()));
        headers.add(ImmutableMap.of("key", "signcardtime", "caption", TargetConst.COL_SIGNCARDTIME.loadKDString()));
        headers.add(ImmutableMap.of("key", "latestduration", "caption", TargetConst.COL_LATEDURATION.loadKDString()));
        setBaseHeader(headers);
        return headers;
    }

    /**
     * Returns null when the file has no entry, when the day has no entry at the zero time of
     * queryDate, when the day's type is not the multi-punch code, or when the sign list is empty.
     * Otherwise the last element of the list is returned, in the order the helper supplied.
     */
    private Map<String, Object> getEndSignCardInfo(Map<Long, Map<Date, Map<String, Object>>> signCardInfoMap, Long attFileBoId, Date queryDate) {
        Map<Date, Map<String, Object>> signCardDataMap = signCardInfoMap.get(attFileBoId);
        if (signCardDataMap == null) {
            return null;
        }
        Map<String, Object> dataMap = signCardDataMap.get(WTCDateUtils.getZeroDate(queryDate));
        if (dataMap == null) {
            return null;
        }
        if (!AttMode.MULTI_PUNCH.getCode().equals(dataMap.get("type"))) {
            return null;
        }
        List<Map<String, Object>> signMapList = (List<Map<String, Object>>) dataMap.get("sign");
        if (WTCCollections.isEmpty(signMapList)) {
            return null;
        }
        //获取最后一个签卡数据
        return signMapList.get(signMapList.size() - 1);
    }

}
