/* Small working replacement of the neighbour attendance module's preset exception-attribute ids, for running this module outside the host. */
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataExAttribute {

    public static final Long PD_1010_S = 201010L;
    public static final Long PD_1020_S = 201020L;
    public static final Long PD_1030_S = 201030L;
    public static final Long PD_1040_S = 201040L;
    public static final Long PD_1050_S = 201050L;
    public static final Long PD_1060_S = 201060L;

    private PreDataExAttribute() {
    }
}
