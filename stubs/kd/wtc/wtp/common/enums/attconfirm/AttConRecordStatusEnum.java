/* Small working replacement of the neighbour attendance module's confirmation-record status enum: codes as stored in the record rows' "status" field. */
package kd.wtc.wtp.common.enums.attconfirm;

import kd.bos.dataentity.resource.ResManager;

public enum AttConRecordStatusEnum {
    GEN("0", "已生成"),
    SEND("1", "待确认"),
    CONFIRM("2", "已确认"),
    NOT_CONFIRM("3", "未确认"),
    REVOKE("4", "已撤销");

    private final String code;
    private final Label name;

    AttConRecordStatusEnum(String code, String text) {
        this.code = code;
        this.name = new Label(text, "AttConRecordStatusEnum_" + code);
    }

    public String getCode() {
        return code;
    }

    public Label getName() {
        return name;
    }

    /** Unknown or null codes give null. */
    public static AttConRecordStatusEnum getEnumByCode(String code) {
        for (AttConRecordStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    /** A localized label. */
    public static final class Label {
        private final String text;
        private final String resId;

        Label(String text, String resId) {
            this.text = text;
            this.resId = resId;
        }

        public String loadKDString() {
            return ResManager.loadKDString(text, resId, "wtc-wtp-common");
        }
    }
}
