/* Small working replacement of the neighbour attendance module's confirmation-record model: one record row as a POJO (JSON round-trip safe). */
package kd.wtc.wtp.common.model.attconfirm;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;

public class AttConfirmRecordModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private AttConRecordStatusEnum status;
    private AttConfirmDataStatusEnum dataStatus;
    private AttConRecordTypeEnum type;
    private Date startDate;
    private Date endDate;
    private Date createTime;
    private Long perAttPeriod;
    private Long attFile;
    private Boolean opStatus;
    private String msg;

    public AttConfirmRecordModel() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AttConRecordStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AttConRecordStatusEnum status) {
        this.status = status;
    }

    public AttConfirmDataStatusEnum getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(AttConfirmDataStatusEnum dataStatus) {
        this.dataStatus = dataStatus;
    }

    public AttConRecordTypeEnum getType() {
        return type;
    }

    public void setType(AttConRecordTypeEnum type) {
        this.type = type;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getPerAttPeriod() {
        return perAttPeriod;
    }

    public void setPerAttPeriod(Long perAttPeriod) {
        this.perAttPeriod = perAttPeriod;
    }

    public Long getAttFile() {
        return attFile;
    }

    public void setAttFile(Long attFile) {
        this.attFile = attFile;
    }

    public Boolean getOpStatus() {
        return opStatus;
    }

    public void setOpStatus(Boolean opStatus) {
        this.opStatus = opStatus;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
