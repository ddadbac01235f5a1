package kd.wtc.wtss.common.dto.summaryconf;

/**
 * The self-service scheme and rule a summary configuration is based on (0 when not found).
 */
public class SummaryIdBsedModel {

    private long schemeId;

    private long ruleId;

    public SummaryIdBsedModel() {
    }

    public long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(long schemeId) {
        this.schemeId = schemeId;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }
}
