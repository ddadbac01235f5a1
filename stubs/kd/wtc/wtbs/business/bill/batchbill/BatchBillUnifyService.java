/* Small working replacement of the neighbour attendance module's batch-leave bill rule: reads settings rows of store entity wtbs_sysparam, for running this module outside the host. */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.util.Tuple;

/**
 * Settings are rows of wtbs_sysparam (number, value):
 * "batchva.showinlist" ("true"/"false"; unset = true) and "batchva.billstatus" (comma-separated
 * bill statuses in which batch leave bills stay visible to everyone).
 */
public class BatchBillUnifyService {

    private static final String PARAM_ENTITY = "wtbs_sysparam";
    private static final String SHOW_IN_LIST = "batchva.showinlist";
    private static final String SHOW_BILL_STATUS = "batchva.billstatus";
    /** applytyperadio code of a batch application. */
    private static final String BATCH_APPLY_TYPE = "2";

    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /** Whether batch leave bills are shown in every bill list. */
    public static boolean batchVaIsShowInList() {
        String value = paramValue(SHOW_IN_LIST);
        return value == null || value.trim().isEmpty() || Boolean.parseBoolean(value.trim()) || "1".equals(value.trim());
    }

    /** The bill statuses in which batch leave bills stay visible when they are not shown in lists. */
    public static List<String> batchVaShowBillStatus() {
        List<String> statuses = new ArrayList<>();
        String value = paramValue(SHOW_BILL_STATUS);
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    statuses.add(part.trim());
                }
            }
        }
        return statuses;
    }

    /**
     * Null when batch bills are shown in lists. Otherwise (batch bills in the allowed statuses,
     * true): the caller keeps self/other applications and ORs this filter in.
     */
    public Tuple<QFilter, Boolean> addBatchVaShowFilter(BooleanSupplier isShowInList, Supplier<List<String>> showBillStatus) {
        if (isShowInList.getAsBoolean()) {
            return null;
        }
        List<String> statuses = showBillStatus.get();
        QFilter filter = new QFilter("applytyperadio", "=", BATCH_APPLY_TYPE);
        filter.and(new QFilter("billstatus", "in", statuses == null ? new ArrayList<String>() : new ArrayList<>(statuses)));
        return new Tuple<>(filter, Boolean.TRUE);
    }

    private static String paramValue(String number) {
        List<DynamicObject> rows = MemoryStore.query(PARAM_ENTITY,
                new QFilter[]{new QFilter("number", "=", number)}, null);
        return rows.isEmpty() ? null : rows.get(0).getString("value");
    }
}
