package kd.wtc.wtss.common.enums.attstatistics;

/**
 * Terminal of a team statistic view. Its value is the terminal code of a config entry that
 * belongs to this terminal only ("2" = both terminals).
 */
public enum StaCombinationTerminal {

    PC("0"),
    MOBILE("1");

    private final String value;

    StaCombinationTerminal(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
