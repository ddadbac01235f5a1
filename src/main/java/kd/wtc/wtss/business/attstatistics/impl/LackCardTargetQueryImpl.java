/*
 * Computes the missing-punch indicator for one query date from daily attendance item values that
 * AttStatisticsServiceHelper returns for the two items in getAttItemIds. getTargetStatisticsData
 * turns these values into a percentage of files, and getTargetChartData into one value per file.
 * getDetailMap turns them into a table row per resolved attendance file, showing the shift name,
 * start and end times, and the value. Each method reads PreDataAttItem.PD_EX_1030_S per file boid
 * and counts it only when it is above zero.
 */
package kd.wtc.wtss.business.attstatistics.impl;

import java.math.BigDecimal;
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
import kd.sdk.wtc.wtss.business.teamhome.AttStatisticTargetQueryParam;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtss.business.attstatistics.AttStatisticsServiceHelper;
import kd.wtc.wtss.business.attstatistics.IAttTargetQueryService;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.common.constants.team.target.TargetConst;

/**
 * @Description  分析目标-缺卡看板实现类
 */
public class LackCardTargetQueryImpl implements IAttTargetQueryService {

    /**
     * Fetches the instance from the application context rather than constructing one.
     */
    public static LackCardTargetQueryImpl getInstance() {
        return WTCAppContextHelper.getBean(LackCardTargetQueryImpl.class);
    }


    @Override
    public Pair<String, String> getTargetStatisticsData(AttStatisticTargetQueryParam queryParam,Long kpiId) {
        Set<Long> attFileBoIds = queryParam.thenAttFileSet();
        // Item values come back grouped by file boid, then by item id.
        Map<Long, Map<Long, Double>> attItemDetailMap = AttStatisticsServiceHelper.getInstance().queryDailyAttItemValue(queryParam.getQueryDate(), attFileBoIds, getAttItemIds());

        int lackCount = 0;
        int shouldSignCardCount = 0;
        // A file with no item map is skipped, so it adds to neither counter.
        for (Long attFileBoId : attFileBoIds) {
            Map<Long, Double> attItemValueOfSingleFileMap = attItemDetailMap.get(attFileBoId);
            if (attItemValueOfSingleFileMap == null) {
                continue;
            }
            Double lackCardValue = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_EX_1030_S);
            // A null, zero or negative value is not counted as missing.
            if (lackCardValue != null && lackCardValue > 0) {
                ++lackCount;
            }
            Double shouldSignCardTime = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_AT_1010);
            // The denominator counts files whose PD_AT_1010 value is above zero.
            if (shouldSignCardTime != null && shouldSignCardTime > 0) {
                ++shouldSignCardCount;
            }
        }
        // Returns "0" when no file qualifies, which keeps BigDecimal.divide from throwing
        // ArithmeticException on a zero divisor.
        if (shouldSignCardCount == 0) {
            return new Pair<>("0", "%");
        }
        // Example: 1 of 3 gives 100.0 / 3, rounded half up to 33.333. 2 of 4 gives 50.000, which
        // stripTrailingZeros reduces to "50". toPlainString keeps a result like 100 from printing
        // in exponent form.
        BigDecimal lackCountBigDecimal = BigDecimal.valueOf(lackCount * 100.0);
        BigDecimal shouldSignCardCountBigDecimal = BigDecimal.valueOf(shouldSignCardCount);
        String sumStr = lackCountBigDecimal.divide(shouldSignCardCountBigDecimal,3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        return new Pair<>(sumStr, "%");
    }

    /**
     * Both items are fetched in one query call.
     */
    private HashSet<Long> getAttItemIds() {
        return Sets.newHashSet(PreDataAttItem.PD_EX_1030_S, PreDataAttItem.PD_AT_1010);
    }



    @Override
    public Map<Long, Double> getTargetChartData(AttStatisticTargetQueryParam queryParam,Long kpiId) {
        Set<Long> attFileBoIds = queryParam.thenAttFileSet();
        Map<Long, Map<Long, Double>> attItemValueMap = AttStatisticsServiceHelper.getInstance().queryDailyAttItemValue(queryParam.getQueryDate(), attFileBoIds, getAttItemIds());
        // The linked map keeps the iteration order of attFileBoIds, and every boid gets an entry.
        Map<Long, Double> resultMap = Maps.newLinkedHashMapWithExpectedSize(attFileBoIds.size());
        for (Long attFileBoId : attFileBoIds) {
            Map<Long, Double> attItemValueOfSingleFileMap = attItemValueMap.get(attFileBoId);
            if (attItemValueOfSingleFileMap == null) {
                // Files with no item data are reported as 0.
                resultMap.put(attFileBoId, 0d);
                continue;
            }
            Double lackCardValue = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_EX_1030_S);
            if (lackCardValue != null && lackCardValue > 0) {
                // A positive value is reported as is; a null, zero or negative value falls through
                // to 0.
                resultMap.put(attFileBoId, lackCardValue);
                continue;
            }
            resultMap.put(attFileBoId, 0d);
        }
        return resultMap;
    }


    @Override
    public Map<String, List<Map<String, String>>> getDetailMap(AttStatisticTargetQueryParam queryParam, DynamicObject dailyStaSource) {
        Set<Long> attFileBoIds = queryParam.thenAttFileSet();
        Date queryDate = queryParam.getQueryDate();
        Map<String, List<Map<String, String>>> retMap = Maps.newHashMapWithExpectedSize(16);
        retMap.put("header", getHeadersMap());
        // 1.班次数据
        DutyShiftResponse dutyShiftResponse = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(new ArrayList<>(attFileBoIds), queryDate, queryDate);

        // 2.获取档案
        HashSet<Long> attPersonSet = new HashSet<>(queryParam.getAttFileMap().values());
        // Keyed by person id; persons with no file for this org and date get no row.
        Map<Long, DynamicObject> attFileMap = TeamHomeServiceHelper.getInstance().getAttFile(attPersonSet, queryParam.getAffiliateAdminOrgId(), queryDate, queryDate);
        // 3.组装数据
        List<Map<String, String>> dataMap = Lists.newArrayListWithExpectedSize(10);
        // Fetched once before the loop and looked up per row by boid.
        Map<Long, Map<Long, Double>> attItemValueMap = AttStatisticsServiceHelper.getInstance().queryDailyAttItemValue(queryParam.getQueryDate(), attFileBoIds, getAttItemIds());
        if (WTCCollections.isNotEmpty(attPersonSet)) {
            for (Long attPersonId : attPersonSet) {
                Map<String, String> rowMap = Maps.newHashMapWithExpectedSize(16);
                DynamicObject attFileDy = attFileMap.get(attPersonId);
                if (attFileDy == null) {
                    continue;
                }
                setFileBasePro(rowMap, attFileDy);
                long attFileBoId = attFileDy.getLong("boid");
                rowMap.put("attdate", WTCDateUtils.date2Str(queryDate, "yyyy-MM-dd"));
//                2.班次
                Optional<Shift> currShiftHis = dutyShiftResponse.getCurrShiftHis(attFileBoId, queryDate);
                // Without a shift, the shift, shiftstartdate and shiftenddate keys are left out of
                // the row.
                if (currShiftHis.isPresent()) {
                    Shift shift = currShiftHis.get();
                    rowMap.put("shift", shift.getName());
                    // The shift's start and end values are formatted with secondToTime as HH:mm.
                    rowMap.put("shiftstartdate", WTCDateUtils.secondToTime(shift.getLastShiftStartDate(), "HH:mm"));
                    rowMap.put("shiftenddate", WTCDateUtils.secondToTime(shift.getLastShiftEndDate(), "HH:mm"));
                }

                Map<Long, Double> attItemValueOfSingleFileMap = attItemValueMap.get(attFileBoId);
                // Stays null when the file has no item map, so the showdimen filter below treats
                // the row as having no missing punch.
                Double lackCardValue = null;
                if (attItemValueOfSingleFileMap != null) {
                    lackCardValue = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_EX_1030_S);
                    if (lackCardValue != null && lackCardValue > 0) {
                        // Only a positive value is written; otherwise the lackcardvalue key is
                        // absent from the row.
                        rowMap.put("lackcardvalue", lackCardValue.toString());
                    }
                }
                // With showdimen "1", only rows with a positive value are kept; otherwise every
                // resolved row is kept.
                if (Objects.nonNull(dailyStaSource) && "1".equals(dailyStaSource.getString("showdimen"))) {
                    if (lackCardValue != null && lackCardValue > 0) {
                        dataMap.add(rowMap);
                    }
                } else {
                    dataMap.add(rowMap);
                }
            }
        }
        // Rows are sorted on lackcardvalue, and unlike the duration rankings, no transData pass
        // follows.
        dataMap.sort(getMapComparator("lackcardvalue"));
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
        headers.add(ImmutableMap.of("key", "shiftstartdate", "caption", TargetConst.COL_SHIFT_START_DATE.loadKDString()));
        headers.add(ImmutableMap.of("key", "shiftenddate", "caption", TargetConst.COL_SHIFT_END_DATE.loadKDString()));
        headers.add(ImmutableMap.of("key", "lackcardvalue", "caption", TargetConst.COL_LACK_CARD_VALUE.loadKDString()));
        setBaseHeader(headers);
        return headers;
    }
}
