/*
 * Defines what each target query service provides: a statistic value with its unit, per-file chart
 * values, and a detail table for one file. It also gives default helpers for building that table.
 * Headers are key/caption maps whose keys match the row keys that setFileBasePro fills, apart from
 * shift and attdate. transData turns stored second counts into localized hour, minute and second
 * text. getMapComparator sorts detail rows in descending order.
 */
package kd.wtc.wtss.business.attstatistics;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.Pair;
import kd.sdk.wtc.wtss.business.teamhome.AttStatisticTargetQueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtss.common.constants.team.target.TargetConst;

public interface IAttTargetQueryService {

    Pair<String, String> getTargetStatisticsData(AttStatisticTargetQueryParam queryParam, Long dayId);

    Map<Long, Double> getTargetChartData(AttStatisticTargetQueryParam queryParam, Long dayId);

    Map<String, List<Map<String, String>>> getDetailMap(AttStatisticTargetQueryParam queryParam, DynamicObject fileDy);


    /**
     * Appends five header entries in a fixed display order, so headList must be mutable.
     */
    default void setBaseTopHeader(List<Map<String, String>> headList) {
        headList.add(ImmutableMap.of("key", "name", "caption", TargetConst.COL_NAME.loadKDString()));
        headList.add(ImmutableMap.of("key", "number", "caption", TargetConst.COL_NUMBER.loadKDString()));
        headList.add(ImmutableMap.of("key", "position", "caption", TargetConst.COL_POSITION.loadKDString()));
        headList.add(ImmutableMap.of("key", "shift", "caption", TargetConst.COL_SHIFT.loadKDString()));
        headList.add(ImmutableMap.of("key", "attdate", "caption", TargetConst.COL_ATTDATE.loadKDString()));
    }

    default void setBaseHeader(List<Map<String, String>> headList) {
        headList.add(ImmutableMap.of("key", "org", "caption", TargetConst.COL_ORG_NAME.loadKDString()));
        headList.add(ImmutableMap.of("key", "company", "caption", TargetConst.COL_COMPANY_NAME.loadKDString()));
        headList.add(ImmutableMap.of("key", "affiliateadminorg", "caption", TargetConst.COL_AFFADMINGORG.loadKDString()));
        headList.add(ImmutableMap.of("key", "job", "caption", TargetConst.COL_JOB_NAME.loadKDString()));
    }

    /**
     * Reads dotted property paths from the attendance file object into row keys that match the
     * header keys above.
     */
    default void setFileBasePro(Map<String, String> rowMap, DynamicObject fileDy) {
        rowMap.put("name", fileDy.getString("attperson.name"));
        rowMap.put("number", fileDy.getString("attperson.number"));
        rowMap.put("org", fileDy.getString("org.name"));
        rowMap.put("company", fileDy.getString("company.name"));
        rowMap.put("affiliateadminorg", fileDy.getString("affiliateadminorg.name"));
        rowMap.put("job", fileDy.getString("job.name"));
        rowMap.put("position", fileDy.getString("position.name"));

    }

    /**
     * Rewrites each row in place. Null or empty values stay as they are, and a value that is not a
     * whole number makes Long.parseLong throw NumberFormatException.
     */
    default void transData(List<Map<String, String>> dataList, String key) {
        dataList.forEach(row -> {
            String durationStr = row.get(key);
            if (WTCStringUtils.isNotEmpty(durationStr)) {
                row.put(key, getDurationLocalString(Long.parseLong(durationStr)));
            }
        });
    }

    //将获得的秒数转换（时分秒格式）
    default String getDurationLocalString(long durationTemp) {
        // Example: 3725 seconds gives an hour part of 1, a minute part of 2 and a second part of
        // 5. Zero parts are omitted, so 0 returns an empty string. Negative input keeps its sign
        // in each part, so -90 gives -1 minute and -30 seconds.
        StringBuilder sb = new StringBuilder();
        //小时
        if (durationTemp / 3600 != 0) {
            sb.append(String.format(TargetConst.HOUR.loadKDString(), durationTemp / 3600));
        }
        //分
        if ((durationTemp % 3600) / 60 != 0) {
            sb.append(String.format(TargetConst.MIN.loadKDString(), (durationTemp % 3600) / 60));
        }
        //秒
        if (durationTemp % 60 != 0) {
            sb.append(String.format(TargetConst.SECOND.loadKDString(), durationTemp % 60));
        }
        return sb.toString();

    }

    //获取明细的比较对比器，倒序
    default Comparator<Map<String, String>> getMapComparator(String key) {
        // Orders rows by the numeric value of key, highest first, with empty values treated as 0.
        // Ties are broken by "number" in descending string order.
        return (map1, map2) -> {
            String value1 = map1.get(key);
            String value2 = map2.get(key);
            if (WTCStringUtils.isEmpty(value1)) {
                value1 = "0";
            }
            if (WTCStringUtils.isEmpty(value2)) {
                value2 = "0";
            }
            // A value that is not a number makes Double.valueOf throw NumberFormatException while
            // sorting.
            int i = Double.valueOf(value2).compareTo(Double.valueOf(value1));
            if (i == 0) {
                // Rows without "number" get an empty one added, so comparing them changes the rows
                // themselves.
                map1.putIfAbsent("number", "");
                map2.putIfAbsent("number", "");
                return map2.get("number").compareTo(map1.get("number"));
            }
            return i;
        };
    }

}
