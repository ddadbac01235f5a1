/* Small working replacement of the neighbour attendance module's bill system-parameter keys, for running this module outside the host. */
package kd.wtc.wtbs.common.enums;

public enum BillSystemParamConfigEnum {
    ABS,
    SUPPLE,
    OT,
    SHIFT,
    BUSITRIP
}
