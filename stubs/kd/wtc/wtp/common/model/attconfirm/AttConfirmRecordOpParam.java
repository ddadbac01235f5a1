/* Small working replacement of the neighbour attendance module's confirmation operation parameter: ids in, one result model per record out. */
package kd.wtc.wtp.common.model.attconfirm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;

public class AttConfirmRecordOpParam {

    private AttConfirmRecordOpEnum op;
    private Set<Long> attConfirmRecordIds;
    private List<AttConfirmRecordModel> attConfirmRecordModelList = new ArrayList<>();

    public AttConfirmRecordOpParam() {
    }

    public AttConfirmRecordOpEnum getOp() {
        return op;
    }

    public void setOp(AttConfirmRecordOpEnum op) {
        this.op = op;
    }

    public Set<Long> getAttConfirmRecordIds() {
        return attConfirmRecordIds;
    }

    public void setAttConfirmRecordIds(Set<Long> attConfirmRecordIds) {
        this.attConfirmRecordIds = attConfirmRecordIds;
    }

    public List<AttConfirmRecordModel> getAttConfirmRecordModelList() {
        return attConfirmRecordModelList;
    }

    public void setAttConfirmRecordModelList(List<AttConfirmRecordModel> attConfirmRecordModelList) {
        this.attConfirmRecordModelList = attConfirmRecordModelList;
    }
}
