package kd.wtc.wtss.common.enums.attstatistics;

/**
 * Layouts of the team statistics and the entry of a statistic config that each reads: the entry,
 * its source, display, adjustment and terminal fields, and the layout code ("applylayout") of a
 * user's saved display configuration.
 */
public enum StaCombinationConfProEnum {

    /** Statistic cards. */
    ATT_STATISTICS("entryentity", "stasource", "display", "adjustment", "terminal", "1"),
    /** Rankings. */
    ATT_RANK("rankentryentity", "rankstasource", "rankdisplay", "rankadjustment", "rankterminal", "2"),
    /** Charts. */
    ATT_CHART("chartentryentity", "chartstasource", "chartdisplay", "chartadjustment", "chartterminal", "3");

    private final String entrySign;

    private final String staItemSign;

    private final String displaySign;

    private final String adjustmentSign;

    private final String terminalSign;

    private final String showType;

    StaCombinationConfProEnum(String entrySign, String staItemSign, String displaySign, String adjustmentSign,
                              String terminalSign, String showType) {
        this.entrySign = entrySign;
        this.staItemSign = staItemSign;
        this.displaySign = displaySign;
        this.adjustmentSign = adjustmentSign;
        this.terminalSign = terminalSign;
        this.showType = showType;
    }

    public String getEntrySign() {
        return entrySign;
    }

    public String getStaItemSign() {
        return staItemSign;
    }

    public String getDisplaySign() {
        return displaySign;
    }

    public String getAdjustmentSign() {
        return adjustmentSign;
    }

    public String getTerminalSign() {
        return terminalSign;
    }

    public String getShowType() {
        return showType;
    }
}
