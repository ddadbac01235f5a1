/* Small working replacement of the neighbour attendance module's preset attendance-item ids, for running this module outside the host. */
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataAttItem {

    /** Should-punch duration. */
    public static final Long PD_AT_1010 = 1010L;
    /** Missed-punch count. */
    public static final Long PD_EX_1030_S = 1030L;
    /** Punch count. */
    public static final Long PD_OR_1100_S = 1100L;

    private PreDataAttItem() {
    }
}
