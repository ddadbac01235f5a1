package kd.wtc.wtss.common.enums.attstatistics;

/**
 * Team statistic types: daily, period and quota. Each names its source entity, the rule field
 * holding its config, the config entity, and its code (also the "teamstatype" of a user's saved
 * display configuration).
 */
public enum StaTypeEnum {

    DAILY("1", "wtp_dailystasource", "dailystaconfig", "wtp_dailystaconfig"),
    PERIOD("2", "wtp_perstasource", "perstaconfig", "wtp_perstaconfig"),
    QUOTA("3", "wtp_quotasource", "quotaconfig", "wtp_quotaconfig");

    private final String code;

    private final String itemEntityNum;

    private final String staConfPro;

    private final String entityNum;

    StaTypeEnum(String code, String itemEntityNum, String staConfPro, String entityNum) {
        this.code = code;
        this.itemEntityNum = itemEntityNum;
        this.staConfPro = staConfPro;
        this.entityNum = entityNum;
    }

    /**
     * The type of a code, or null for an unknown code.
     */
    public static StaTypeEnum getStaTypeEnum(String type) {
        for (StaTypeEnum staTypeEnum : values()) {
            if (staTypeEnum.code.equals(type)) {
                return staTypeEnum;
            }
        }
        return null;
    }

    /**
     * Entity of the statistic sources of this type.
     */
    public String getItemEntityNum() {
        return itemEntityNum;
    }

    /**
     * Field of the self-service rule that refers to the config of this type.
     */
    public String getStaConfPro() {
        return staConfPro;
    }

    /**
     * Entity of the config of this type.
     */
    public String getEntityNum() {
        return entityNum;
    }

    /**
     * Code of this type in a user's saved display configuration ("teamstatype").
     */
    public String getStaCombinationType() {
        return code;
    }
}
