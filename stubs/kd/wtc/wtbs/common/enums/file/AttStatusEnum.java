/* Small working replacement of the neighbour attendance module's attendance-file statuses (codes of atttag.attendstatus), for running this module outside the host. */
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {
    ATT_NORMAL("1");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
