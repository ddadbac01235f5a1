/*
 * Computes team attendance statistic values for a set of attendance file IDs on one query date.
 * getAttTargetQueryService maps a kpi ID to one of three query-service implementations. The other
 * methods are helpers: a percentage built from daily item values the caller has already fetched,
 * counts of files that signed versus files required to sign, and per-file millisecond gaps between
 * a punch and its required point. The two gap methods share one path: getSignCardInfoMap fetches
 * that day's sign-card data from the remote "ISignCardService", then getFirstOrEndSignCardInfo
 * picks the first or last punch of a multi-punch day.
 */
package kd.wtc.wtss.business.attstatistics;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.Pair;
import kd.sdk.wtc.wtp.business.attfile.AttMode;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtss.business.attstatistics.impl.EarlyArrivalTargetQueryImpl;
import kd.wtc.wtss.business.attstatistics.impl.LackCardTargetQueryImpl;
import kd.wtc.wtss.business.attstatistics.impl.LatestOffWorkTargetQueryImpl;

/**
 * <code>AttStatisticsTargetServiceHelper</code>
 * 员工考勤统计指标查询helper
 */
public class AttStatisticsTargetServiceHelper {

    /**
     * Looks the helper up through WTCAppContextHelper instead of creating it with new, so callers
     * use whatever instance that context supplies.
     */
    public static AttStatisticsTargetServiceHelper getInstance() {
        return WTCAppContextHelper.getBean(AttStatisticsTargetServiceHelper.class);
    }

    /**
     * 根据指标kpi ID获取对应的处理服务
     *
     * @param kpiId 指标ID
     * @return 对应服务
     */
    public IAttTargetQueryService getAttTargetQueryService(long kpiId) {
        // Compares the kpi ID with three fixed IDs in turn, and each match returns the getInstance
        // result of one implementation.
        if (1771685876779200512L == kpiId) {
            return LackCardTargetQueryImpl.getInstance();
        } else if (1771696297393269760L == kpiId) {
            return LatestOffWorkTargetQueryImpl.getInstance();
        } else if (1771695967226047488L == kpiId) {
            return EarlyArrivalTargetQueryImpl.getInstance();
        }
        // Any other ID gives null, so callers must check the result before using it.
        return null;
    }

    /**
     * 获取考勤漏打卡率指标值-外侧展示的统计值
     * @param attItemDetailMap   查询日期下的考勤项目值集合
     * @param attFileBoIds       考勤档案ID集合
     * @return                   考勤漏打卡率指标值
     */
    public Pair<String, String> getLackCardTarget(Map<Long, Map<Long, Double>> attItemDetailMap, Set<Long> attFileBoIds) {

        // The two counters are independent: a file can add to lackCount through a positive
        // PD_EX_1030_S value without adding to the denominator through PD_AT_1010.
        int lackCount = 0;
        int shouldSignCardCount = 0;
        for (Long attFileBoId : attFileBoIds) {
            //获取当前行的考勤结果
            Map<Long, Double> attItemValueOfSingleFileMap = attItemDetailMap.get(attFileBoId);
            // Files missing from the map are skipped and count toward neither total.
            if (attItemValueOfSingleFileMap == null) {
                continue;
            }

            Double lackCardValue = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_EX_1030_S);
            if (lackCardValue != null && lackCardValue > 0D) {
                lackCount++;
            }

            Double shouldSignCardTime = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_AT_1010);
            if (shouldSignCardTime != null && shouldSignCardTime > 0D) {
                shouldSignCardCount++;
            }
        }

        // With no file required to sign, this returns "0" with an empty unit instead of letting
        // the double division produce NaN or Infinity.
        if (shouldSignCardCount ==0){
            return new Pair<>("0","");
        }
        // Example: 3 lacking files out of 8 required gives 300/8 = 37.5, formatted as "37.500" and
        // paired with the unit "%".
        String valStr = String.format("%.3f", (lackCount * 100D) / shouldSignCardCount);

        return new Pair<>(valStr, "%");
    }

    /**
     * 获取员工实际刷卡的下：应打卡和实际打卡人数
     * @param queryDate   查询日期
     * @param attFileBoIds 考勤档案ids
     * @return  元组
     */
    public Tuple<Integer, Integer> queryResultTuple(Date queryDate, Set<Long> attFileBoIds) {
        //查询日期下的考勤项目值集合，key：考勤档案ID【标识了员工】， column：考勤项目ID，value：考勤项目值
        Map<Long, Map<Long, Double>> attItemDetailMap =
                AttStatisticsServiceHelper.getInstance().queryDailyAttItemValue(queryDate,
                        attFileBoIds, Sets.newHashSet(PreDataAttItem.PD_OR_1100_S, PreDataAttItem.PD_AT_1010));

        // attItemDetailMap holds only the PD_OR_1100_S and PD_AT_1010 values requested above. Each
        // file adds at most one to each counter.
        int aclSignCardCount = 0;
        int shouldSignCardCount = 0;

        for (Long attFileBoId : attFileBoIds) {
            //获取当前行的考勤结果
            Map<Long, Double> attItemValueOfSingleFileMap = attItemDetailMap.get(attFileBoId);
            if (attItemValueOfSingleFileMap == null) {
                continue;
            }

            Double signCardValue = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_OR_1100_S);
            if (signCardValue != null && signCardValue > 0D) {
                aclSignCardCount++;
            }

            Double shouldSignCardTime = attItemValueOfSingleFileMap.get(PreDataAttItem.PD_AT_1010);
            if (shouldSignCardTime != null && shouldSignCardTime > 0D) {
                shouldSignCardCount++;
            }
        }

        // The first element is the actual count and the second is the required count. For example,
        // 5 files where 4 have a positive sign value and all 5 must sign gives (4, 5).
        return new Tuple<>(aclSignCardCount, shouldSignCardCount);


    }

    /**
     * 判断是否配置对应的指标
     *
     * @param daySourceDy 指标配置信息
     * @return 是/否
     */
    public boolean beConfigTarget(DynamicObject daySourceDy) {
        // A missing configuration object is treated as not configured.
        if (daySourceDy == null) {
            return false;
        }
        String valMethod = daySourceDy.getString("valtakmethod");
        // Only the exact string "2" in valtakmethod counts as configured, and null or any other
        // value returns false.
        return "2".equals(valMethod);
    }

    /**
     * 获取最早签到指标相关数据
     *
     * @param queryDate       查询日期
     * @param thenAttFileSet 考勤人员档案集合
     * @return 考勤档案ID--签到时间差【毫秒-应签到时间与实际签到时间的差】
     */
    public Map<Long, Double> getEarlyArrivalTargetData(Date queryDate, Set<Long> thenAttFileSet) {

        //1.0 进行考勤数据获取
        Map<Long, Map<Date, Map<String, Object>>> signCardInfoMap = getSignCardInfoMap(queryDate, thenAttFileSet);

        //2.0 根据获取的考勤数据进行处理，获取实际签到时间和应签到时间的相差的时间戳
        //考勤档案id--最早签到时间和应签到时间的差
        Map<Long, Double> retMap = Maps.newHashMapWithExpectedSize(thenAttFileSet.size());
        // A file with no multi-punch record for the day, no punches, or times that fail to parse
        // is left out of the result instead of being given 0.
        for (Long attFileBoId : thenAttFileSet) {
            //获取实际签到时间和应签到时间
            Map<String, Object> firstShouldCardDataMap
                    = getFirstOrEndSignCardInfo(signCardInfoMap, attFileBoId, queryDate, true);
            if (firstShouldCardDataMap == null) {
                continue;
            }
            // Both values are read as strings and parsed below with the pattern yyyy-MM-dd
            // HH:mm:ss.
            String signTimeStr = (String) firstShouldCardDataMap.get("signon");
            String startTimeStr = (String) firstShouldCardDataMap.get("mustsignpoint");

            Date signTime = WTCDateUtils.str2Date(signTimeStr, "yyyy-MM-dd HH:mm:ss");
            Date startTime = WTCDateUtils.str2Date(startTimeStr, "yyyy-MM-dd HH:mm:ss");
            if (signTime == null || startTime == null) {
                continue;
            }

            //应签到时间-实际签到时间获取时间戳， 当前用毫秒之时间戳
            long duration = startTime.getTime() - signTime.getTime();
            //考勤档案ID--存储中间的数据毫秒值时间戳
            retMap.put(attFileBoId, Double.parseDouble(String.valueOf(duration)));
        }
        // Values are the required time minus the actual time. For example, required 09:00:00 and
        // signed 08:45:00 gives 900000.0 ms, and a late sign-on gives a negative value.
        return retMap;
    }

    /**
     * 获取实际签到的一些数据信息
     *
     * @param queryDate       查询的日期
     * @param attFileIdGroups 考勤档案ID分组集合
     * @return Map<Long, Map<Date, Map<String, Object>>>
     * key【考勤档案ID】，value【日期--签到、签退，必签点】
     */
    public Map<Long, Map<Date, Map<String, Object>>> getSignCardInfoMap(Date queryDate,
                                                                        Set<Long> attFileIdGroups) {
        // Both startdate and enddate are the query date, so the remote call covers exactly one
        // day. The same map instance is shared by every file ID.
        Map<String, Date> dateMap = Maps.newHashMapWithExpectedSize(16);
        dateMap.put("startdate", queryDate);
        dateMap.put("enddate", queryDate);
        Map<Long, Map<String, Date>> param = Maps.newHashMapWithExpectedSize(16);
        for (Long attFileBoId : attFileIdGroups) {
            param.put(attFileBoId, dateMap);
        }

        // The service is called by name, with "wtc" and "wtpm" plus the method name, and the
        // untyped result is cast without a check.
        return (Map<Long, Map<Date, Map<String, Object>>>) WTCServiceHelper.invokeBizService("wtc", "wtpm",
                "ISignCardService", "getSignCardDetailByAttFileBoIds", new Object[]{param});
    }

    /**
     * 获取在某一个档案中，指定日期签到首选、末尾的签到打卡信息
     *
     * @param signCardInfoMap 签到、签退数据集合
     * @param attFileBoId     考勤档案ID
     * @param queryDate       查询日期
     * @param isFirst         是否为初次签到
     * @return 待取值的map数据集合
     */
    private Map<String, Object> getFirstOrEndSignCardInfo(Map<Long,
            Map<Date, Map<String, Object>>> signCardInfoMap,
                                                          Long attFileBoId, Date queryDate, boolean isFirst) {
        // Any missing level returns null. Callers treat null as "skip this file".
        Map<Date, Map<String, Object>> signCardDataMap = signCardInfoMap.get(attFileBoId);
        if (signCardDataMap == null) {
            return null;
        }
        // The day is looked up by the zero-time date of queryDate, so the service's keys must be
        // day-start Dates for a match.
        Map<String, Object> dataMap = signCardDataMap.get(WTCDateUtils.getZeroDate(queryDate));
        if (dataMap == null) {
            return null;
        }
        // Only records whose type equals the MULTI_PUNCH code are used, and any other attendance
        // mode returns null.
        if (!AttMode.MULTI_PUNCH.getCode().equals(dataMap.get("type"))) {
            return null;
        }
        List<Map<String, Object>> signMapList = (List<Map<String, Object>>) dataMap.get("sign");
        if (WTCCollections.isEmpty(signMapList)) {
            return null;
        }

        // The first or last punch is taken from the list in the order the service returned it.
        return isFirst ? signMapList.get(0) : signMapList.get(signMapList.size() - 1);
    }

    /**
     * 获取最晚签退指标相关数据
     *
     * @param queryDate       查询日期
     * @param thenAttFileSet 考勤人员档案集合
     * @return 考勤档案ID--签退时间差【毫秒-实际签退时间与应签退时间的差】
     */
    public Map<Long, Double> getLatestOffWorkTargetData(Date queryDate, Set<Long> thenAttFileSet) {

        //考勤档案id--最晚签退时间和应签退时间的差
        Map<Long, Double> retMap = Maps.newHashMapWithExpectedSize(thenAttFileSet.size());

        //1.0 进行考勤数据获取
        Map<Long, Map<Date, Map<String, Object>>> signCardInfoMap = getSignCardInfoMap(queryDate, thenAttFileSet);

        //2.0 根据获取的考勤数据进行处理，获取实际签退时间和应签退时间的相差的时间戳
        for (Long attFileBoId : thenAttFileSet) {
            //获取实际签退时间和应签退时间
            Map<String, Object> shouldCardDataMap
                    = getFirstOrEndSignCardInfo(signCardInfoMap, attFileBoId, queryDate, false);
            // Files are skipped here under the same conditions as in getEarlyArrivalTargetData.
            if (shouldCardDataMap == null) {
                continue;
            }
            String signTimeStr = (String) shouldCardDataMap.get("signoff");
            String endTimeStr = (String) shouldCardDataMap.get("mustsignpoint");

            Date signTime = WTCDateUtils.str2Date(signTimeStr, "yyyy-MM-dd HH:mm:ss");
            Date endTime = WTCDateUtils.str2Date(endTimeStr, "yyyy-MM-dd HH:mm:ss");
            if (signTime == null || endTime == null) {
                continue;
            }

            //实际签退时间-应签退时间获取时间戳， 当前用毫秒之时间戳
            long duration = signTime.getTime() - endTime.getTime();
            //考勤档案ID--存储中间的数据【签退】毫秒值时间戳
            retMap.put(attFileBoId, Double.parseDouble(String.valueOf(duration)));
        }
        // Values are the actual sign-off time minus the required time. For example, required
        // 18:00:00 and signed off 18:30:00 gives 1800000.0 ms, and leaving early gives a negative
        // value.
        return retMap;


    }

    /**
     * 获取考勤漏打卡率指标相关数据
     *
     * @param queryDate       查询日期
     * @param thenAttFileSet 考勤人员档案集合
     * @return null
     */
    public Map<Long, Double> getLackCardTargetData(Date queryDate, Set<Long> thenAttFileSet) {
        return null;
    }

}
