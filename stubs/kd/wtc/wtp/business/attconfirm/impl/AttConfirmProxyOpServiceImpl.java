/* Small working replacement of the neighbour attendance module's confirmation operation: confirming a sent, effective record stores status CONFIRM on its row. */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;

public class AttConfirmProxyOpServiceImpl {

    private static final AttConfirmProxyOpServiceImpl INSTANCE = new AttConfirmProxyOpServiceImpl();

    public static AttConfirmProxyOpServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Runs the operation on each record id and puts one result model per id into the param. */
    public void opAttConfirmRecord(AttConfirmRecordOpParam param) {
        List<AttConfirmRecordModel> results = new ArrayList<>();
        if (param.getAttConfirmRecordIds() != null) {
            for (Long id : param.getAttConfirmRecordIds()) {
                results.add(opOne(param.getOp(), id));
            }
        }
        param.setAttConfirmRecordModelList(results);
    }

    private AttConfirmRecordModel opOne(AttConfirmRecordOpEnum op, Long id) {
        List<DynamicObject> rows = MemoryStore.query(AttConfirmQueryServiceImpl.ENTITY,
                new QFilter[]{new QFilter("id", "=", id)}, null);
        if (rows.isEmpty()) {
            AttConfirmRecordModel missing = new AttConfirmRecordModel();
            missing.setId(id);
            missing.setOpStatus(Boolean.FALSE);
            missing.setMsg(ResManager.loadKDString("考勤确认记录不存在。", "AttConfirmProxyOpServiceImpl_0", "wtc-wtp-business"));
            return missing;
        }
        DynamicObject row = rows.get(0);
        AttConfirmRecordModel model = AttConfirmQueryServiceImpl.toModel(row);
        if (op != AttConfirmRecordOpEnum.COMFIRM) {
            model.setOpStatus(Boolean.FALSE);
            model.setMsg(ResManager.loadKDString("不支持的操作。", "AttConfirmProxyOpServiceImpl_1", "wtc-wtp-business"));
            return model;
        }
        if (model.getStatus() != AttConRecordStatusEnum.SEND || model.getDataStatus() != AttConfirmDataStatusEnum.EFFECT) {
            model.setOpStatus(Boolean.FALSE);
            model.setMsg(ResManager.loadKDString("考勤确认记录不是生效的待确认状态，不能确认。", "AttConfirmProxyOpServiceImpl_2", "wtc-wtp-business"));
            return model;
        }
        row.set("status", AttConRecordStatusEnum.CONFIRM.getCode());
        row.set("confirmtime", new Date());
        MemoryStore.save(row);
        model.setStatus(AttConRecordStatusEnum.CONFIRM);
        model.setOpStatus(Boolean.TRUE);
        model.setMsg("");
        return model;
    }
}
