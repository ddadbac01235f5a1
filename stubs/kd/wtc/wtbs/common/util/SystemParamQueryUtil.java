/* Small working replacement of the neighbour attendance module's system-parameter reader: bill date-range limits from store entity wtbs_billsysparam, for running this module outside the host. */
package kd.wtc.wtbs.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;

public final class SystemParamQueryUtil {

    /** Rows: billtype (the enum name, e.g. "ABS"), unit ("year"/"month"/"day"), range (a whole number). */
    private static final String BILL_PARAM_ENTITY = "wtbs_billsysparam";

    private SystemParamQueryUtil() {
    }

    /** The limit configured for the bill kind, or null when no row exists. */
    public static BillSystemParamRange getBillSystemParamRange(BillSystemParamConfigEnum configEnum) {
        if (configEnum == null) {
            return null;
        }
        List<DynamicObject> rows = MemoryStore.query(BILL_PARAM_ENTITY,
                new QFilter[]{new QFilter("billtype", "=", configEnum.name())}, null);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject row = rows.get(0);
        Object range = row.get("range");
        Integer rangeValue = range instanceof Number ? Integer.valueOf(((Number) range).intValue())
                : (range == null ? Integer.valueOf(0) : Integer.valueOf(range.toString().trim()));
        return new BillSystemParamRange(row.getString("unit"), rangeValue);
    }
}
