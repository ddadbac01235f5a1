/* Small working replacement of the neighbour attendance module's confirmation-record operation enum (spelling as the callers use it). */
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConfirmRecordOpEnum {
    COMFIRM
}
