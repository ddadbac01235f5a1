/* Small working replacement of the neighbour attendance module's bill-change flags: each names a boolean bill field, for running this module outside the host. */
package kd.wtc.wtbs.common.enums;

public enum WTCBillChangeEnum {
    /** Business-trip bill that is the newest version of its change chain. */
    BUSTRIP("isnewest"),
    /** Leave bill that has been replaced by a change bill. */
    VACATION("ischanged"),
    /** Overtime bill that is the newest version of its change chain. */
    OTAPPLY("isnewest"),
    /** Supplementary-sign bill that is the newest version of its change chain. */
    SUP("isnewest");

    private final String filter;

    WTCBillChangeEnum(String filter) {
        this.filter = filter;
    }

    public String getFILTER() {
        return filter;
    }
}
