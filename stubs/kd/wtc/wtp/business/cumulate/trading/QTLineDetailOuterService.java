/* Small working replacement of the neighbour attendance module's quota-line service: sums the store's quota-line rows per quota index. */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.common.model.personhome.QuotaIndexQueryDto;
import kd.wtc.wtp.common.model.teamhome.TeamQuotaIndexQueryDto;
import kd.wtc.wtp.common.util.RowValues;

public final class QTLineDetailOuterService {

    /**
     * Store entity of quota lines: attperson (person id), attfile (file boid), attitem (item id),
     * startdate/enddate (validity, open when unset) and value (the quota amount).
     */
    private static final String ENTITY = "wtp_qtlinedetail";

    private QTLineDetailOuterService() {
    }

    /**
     * Fills dto.indexIdAndValueMap (sum of the lines' values) and dto.indexIdAndQuotaDetailIdListMap
     * (their ids, ascending) for each index that has lines of its items valid within the dto's range,
     * owned by the person, or by the listed file boids when queryByFileBoId is set.
     */
    public static void queryByQuotaIndexQueryDto(QuotaIndexQueryDto dto) {
        Map<Long, BigDecimal> values = new HashMap<>();
        Map<Long, Set<Long>> detailIds = new HashMap<>();
        dto.setIndexIdAndValueMap(values);
        dto.setIndexIdAndQuotaDetailIdListMap(detailIds);
        QFilter owner;
        if (dto.isQueryByFileBoId()) {
            owner = new QFilter("attfile", "in", dto.getPersonFileBoIdList() == null ? new ArrayList<Long>() : dto.getPersonFileBoIdList());
        } else {
            owner = new QFilter("attperson", "=", dto.getPersonId());
        }
        List<DynamicObject> lines = queryLines(owner, dto.getIndexIdAndAttItemIdListMap(), dto.getStartDate(), dto.getEndDate());
        for (Map.Entry<Long, List<Long>> index : indexMap(dto.getIndexIdAndAttItemIdListMap()).entrySet()) {
            for (DynamicObject line : lines) {
                if (index.getValue() != null && index.getValue().contains(RowValues.idOf(line, "attitem"))) {
                    values.merge(index.getKey(), RowValues.decimal(line, "value"), BigDecimal::add);
                    detailIds.computeIfAbsent(index.getKey(), k -> new LinkedHashSet<>()).add(RowValues.idOf(line, "id"));
                }
            }
        }
    }

    /** Fills dto.personIdAndIndexValueMap: for each listed person, the sum of the lines per index within the range. */
    public static void queryByTeamQuotaIndexQueryDto(TeamQuotaIndexQueryDto dto) {
        Map<Long, Map<Long, BigDecimal>> result = new HashMap<>();
        dto.setPersonIdAndIndexValueMap(result);
        if (dto.getPersonIdList() == null || dto.getPersonIdList().isEmpty()) {
            return;
        }
        QFilter owner = new QFilter("attperson", "in", new ArrayList<>(dto.getPersonIdList()));
        List<DynamicObject> lines = queryLines(owner, dto.getIndexIdAndAttItemIdListMap(), dto.getStartDate(), dto.getEndDate());
        for (Map.Entry<Long, List<Long>> index : indexMap(dto.getIndexIdAndAttItemIdListMap()).entrySet()) {
            for (DynamicObject line : lines) {
                if (index.getValue() != null && index.getValue().contains(RowValues.idOf(line, "attitem"))) {
                    result.computeIfAbsent(RowValues.idOf(line, "attperson"), k -> new HashMap<>())
                            .merge(index.getKey(), RowValues.decimal(line, "value"), BigDecimal::add);
                }
            }
        }
    }

    private static Map<Long, List<Long>> indexMap(Map<Long, List<Long>> map) {
        return map == null ? new HashMap<Long, List<Long>>() : map;
    }

    private static List<DynamicObject> queryLines(QFilter owner, Map<Long, List<Long>> indexItems, Date start, Date end) {
        Set<Long> itemIds = new HashSet<>();
        for (List<Long> items : indexMap(indexItems).values()) {
            if (items != null) {
                itemIds.addAll(items);
            }
        }
        List<DynamicObject> lines = new ArrayList<>();
        if (itemIds.isEmpty()) {
            return lines;
        }
        QFilter items = new QFilter("attitem", "in", new ArrayList<>(itemIds));
        for (DynamicObject line : MemoryStore.query(ENTITY, new QFilter[]{owner, items}, null)) {
            if (WTCDateUtils.daysOverlap(RowValues.date(line, "startdate"), RowValues.date(line, "enddate"), start, end)) {
                lines.add(line);
            }
        }
        lines.sort(Comparator.comparingLong(line -> RowValues.idOf(line, "id")));
        return lines;
    }
}
