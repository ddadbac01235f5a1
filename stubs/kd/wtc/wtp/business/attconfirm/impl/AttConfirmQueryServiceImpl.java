/* Small working replacement of the neighbour attendance module's confirmation-record query: filters the store's record rows by the query param. */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.util.RowValues;

public class AttConfirmQueryServiceImpl {

    /** Store entity of the confirmation records. */
    public static final String ENTITY = "wtp_attconfirmrecord";

    private static final AttConfirmQueryServiceImpl INSTANCE = new AttConfirmQueryServiceImpl();

    public static AttConfirmQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Matching records, newest createtime first; a fresh mutable list. */
    public List<AttConfirmRecordModel> queryAttConfirmRecordModelList(AttConfirmRecordQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getIds() != null) {
            filters.add(new QFilter("id", "in", new ArrayList<>(param.getIds())));
        }
        if (param.getAttFileBoIdSet() != null) {
            filters.add(new QFilter("attfile", "in", new ArrayList<>(param.getAttFileBoIdSet())));
        }
        if (param.getPerAttPeriodIdSet() != null) {
            filters.add(new QFilter("perattperiod", "in", new ArrayList<>(param.getPerAttPeriodIdSet())));
        }
        if (param.getType() != null) {
            filters.add(new QFilter("type", "=", param.getType().getCode()));
        }
        Set<AttConRecordStatusEnum> statusSet = param.getStatus();
        if (statusSet != null) {
            List<String> codes = new ArrayList<>();
            for (AttConRecordStatusEnum status : statusSet) {
                codes.add(status.getCode());
            }
            filters.add(new QFilter("status", "in", codes));
        }
        if (!param.isQueryNotEffect()) {
            filters.add(new QFilter("datastatus", "=", AttConfirmDataStatusEnum.EFFECT.getCode()));
        }
        if (param.getCustomQFilter() != null) {
            filters.add(param.getCustomQFilter());
        }
        List<DynamicObject> rows = MemoryStore.query(ENTITY, filters.toArray(new QFilter[0]), null);
        List<AttConfirmRecordModel> models = new ArrayList<>();
        for (DynamicObject row : rows) {
            // Records overlapping [startDate, endDate] by day; a record without the date compared is left out.
            Date start = RowValues.date(row, "startdate");
            Date end = RowValues.date(row, "enddate");
            if ((param.getEndDate() != null && start == null) || (param.getStartDate() != null && end == null)
                    || !WTCDateUtils.daysOverlap(start, end, param.getStartDate(), param.getEndDate())) {
                continue;
            }
            models.add(toModel(row));
        }
        models.sort(Comparator.comparing(AttConfirmRecordModel::getCreateTime,
                Comparator.nullsLast(Comparator.<Date>reverseOrder())));
        return models;
    }

    static AttConfirmRecordModel toModel(DynamicObject row) {
        AttConfirmRecordModel model = new AttConfirmRecordModel();
        model.setId(RowValues.idOf(row, "id"));
        model.setAttFile(RowValues.idOf(row, "attfile"));
        model.setPerAttPeriod(RowValues.idOf(row, "perattperiod"));
        model.setType(AttConRecordTypeEnum.getEnumByCode(RowValues.text(row, "type")));
        model.setStatus(AttConRecordStatusEnum.getEnumByCode(RowValues.text(row, "status")));
        model.setDataStatus(AttConfirmDataStatusEnum.getEnumByCode(RowValues.text(row, "datastatus")));
        model.setStartDate(RowValues.date(row, "startdate"));
        model.setEndDate(RowValues.date(row, "enddate"));
        model.setCreateTime(RowValues.date(row, "createtime"));
        return model;
    }
}
