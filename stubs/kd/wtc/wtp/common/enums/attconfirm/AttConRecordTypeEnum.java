/* Small working replacement of the neighbour attendance module's confirmation-record type enum: codes as stored in the record rows' "type" field. */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordTypeEnum {
    BY_PERIOD("1"),
    BY_DATE("2");

    private final String code;

    AttConRecordTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Unknown or null codes give null. */
    public static AttConRecordTypeEnum getEnumByCode(String code) {
        for (AttConRecordTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
