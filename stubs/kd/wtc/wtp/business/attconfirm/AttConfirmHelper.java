/* Small working replacement of the neighbour attendance module's confirmation helper: builds confirm-bill objects from the stored record rows. */
package kd.wtc.wtp.business.attconfirm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;

public class AttConfirmHelper {

    private static final AttConfirmHelper INSTANCE = new AttConfirmHelper();

    public static AttConfirmHelper getInstance() {
        return INSTANCE;
    }

    /**
     * One "wtam_attconfirmbill" object per record that still has a row: the record's header fields
     * and a copy of its "entryentity" rows (attitem, value, latestvalue, lastvalue, diff_*). Nothing is saved;
     * the flag's meaning is not visible from the callers (they pass false) and it is not used.
     */
    public List<DynamicObject> genAttConfirmBillHisData(List<AttConfirmRecordModel> records, boolean flag) {
        List<DynamicObject> bills = new ArrayList<>();
        if (records == null) {
            return bills;
        }
        for (AttConfirmRecordModel record : records) {
            if (record == null || record.getId() == null) {
                continue;
            }
            List<DynamicObject> rows = MemoryStore.query(AttConfirmQueryServiceImpl.ENTITY,
                    new QFilter[]{new QFilter("id", "=", record.getId())}, null);
            if (rows.isEmpty()) {
                continue;
            }
            DynamicObject row = rows.get(0);
            DynamicObject bill = new DynamicObject("wtam_attconfirmbill");
            bill.set("attconfirmrecord", record.getId());
            for (String field : new String[]{"attfile", "attperson", "perattperiod", "type", "status", "datastatus",
                    "startdate", "enddate", "createtime"}) {
                if (row.containsProperty(field)) {
                    bill.set(field, row.get(field));
                }
            }
            DynamicObjectCollection target = bill.getDynamicObjectCollection("entryentity");
            for (DynamicObject source : row.getDynamicObjectCollection("entryentity")) {
                DynamicObject copy = target.addNew();
                for (String property : source.getDynamicObjectType().getProperties().keySet()) {
                    copy.set(property, source.get(property));
                }
            }
            bills.add(bill);
        }
        return bills;
    }
}
