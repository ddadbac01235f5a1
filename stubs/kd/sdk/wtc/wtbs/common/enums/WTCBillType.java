/* Small working replacement of the neighbour attendance module's SDK bill types, for running this module outside the host. */
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCBillType {
    /** Leave. */
    VA,
    /** Overtime. */
    OT,
    /** Business trip. */
    BU,
    /** Supplementary sign. */
    SU,
    /** Shift swap. */
    SW
}
