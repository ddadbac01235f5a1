/* Small working replacement of the neighbour attendance module's SDK apply types, for running this module outside the host. */
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCApplyType {
    /** The applicant applies for themself. */
    SELF
}
