/* Small working replacement of the neighbour attendance module's attendance-file helper: sorts file rows in place by a date field. */
package kd.wtc.wtp.business.attfile;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.util.RowValues;

public final class AttFileHelper {

    private AttFileHelper() {
    }

    /** Sorts by dateField; desc true puts the latest date first. Rows without the date go last. */
    public static void sortAttFileList(List<DynamicObject> files, String dateField, boolean desc) {
        if (files == null) {
            return;
        }
        Comparator<Date> order = desc ? Comparator.<Date>reverseOrder() : Comparator.<Date>naturalOrder();
        files.sort(Comparator.comparing((DynamicObject row) -> RowValues.date(row, dateField), Comparator.nullsLast(order)));
    }
}
