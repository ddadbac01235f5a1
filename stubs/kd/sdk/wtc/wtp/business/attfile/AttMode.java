/* Small working replacement of the neighbour attendance SDK's attendance mode: the code the sign-card service puts under "type". */
package kd.sdk.wtc.wtp.business.attfile;

public enum AttMode {
    MULTI_PUNCH("1");

    private final String code;

    AttMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
