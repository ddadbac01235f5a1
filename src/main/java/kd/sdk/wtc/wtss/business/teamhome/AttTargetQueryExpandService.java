package kd.sdk.wtc.wtss.business.teamhome;

import java.util.List;
import java.util.Map;

import kd.bos.util.Pair;

/**
 * Extension point that computes a team KPI target instead of the built-in query. A null or empty
 * answer (the default) leaves the built-in query in charge.
 */
public interface AttTargetQueryExpandService {

    /**
     * Chart values: attendance file boid → value.
     */
    default Map<Long, Double> getTargetChartData(AttStatisticTargetQueryParam param, Long kpiId) {
        return null;
    }

    /**
     * Card value: key the displayed value, value the unit.
     */
    default Pair<String, String> getTargetStatisticsData(AttStatisticTargetQueryParam param, Long kpiId) {
        return null;
    }

    /**
     * Detail table: "header" the columns (key, caption), "body" the rows.
     */
    default Map<String, List<Map<String, String>>> getDetailMap(AttStatisticTargetQueryParam param, Long kpiId) {
        return null;
    }
}
