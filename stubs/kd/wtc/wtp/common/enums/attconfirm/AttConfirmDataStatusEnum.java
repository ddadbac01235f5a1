/* Small working replacement of the neighbour attendance module's confirmation-record data-status enum: codes as stored in the record rows' "datastatus" field. */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConfirmDataStatusEnum {
    EFFECT("1"),
    INVALID("0");

    private final String code;

    AttConfirmDataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Unknown or null codes give null. */
    public static AttConfirmDataStatusEnum getEnumByCode(String code) {
        for (AttConfirmDataStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
