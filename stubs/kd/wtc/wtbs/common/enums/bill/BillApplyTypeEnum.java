/* Small working replacement of the neighbour attendance module's bill apply types (applytyperadio codes), for running this module outside the host. */
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {
    SELF("0"),
    OTHER("1");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
