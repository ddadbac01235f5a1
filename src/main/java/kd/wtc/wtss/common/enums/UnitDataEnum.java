package kd.wtc.wtss.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Unit codes of the data sources (field "unit" of the daily detail, quota and statistic sources)
 * and the unit text shown after a name or value.
 */
public enum UnitDataEnum {

    DAY("1", "天", "UnitDataEnum_0"),
    HOUR("2", "小时", "UnitDataEnum_1"),
    MINUTE("3", "分钟", "UnitDataEnum_2"),
    SECOND("4", "秒", "UnitDataEnum_3"),
    TIMES("5", "次", "UnitDataEnum_4");

    private final String code;

    private final String desc;

    private final String resId;

    UnitDataEnum(String code, String desc, String resId) {
        this.code = code;
        this.desc = desc;
        this.resId = resId;
    }

    public String getCode() {
        return code;
    }

    /**
     * The unit text in the current language.
     */
    public String getDesc() {
        return ResManager.loadKDString(desc, resId, "wtc-wtss-common", new Object[0]);
    }

    /**
     * The unit text of a unit code; "" for null or an unknown code (no unit is shown then).
     */
    public static String getRetDesc(String unitCode) {
        for (UnitDataEnum unit : values()) {
            if (unit.code.equals(unitCode)) {
                return unit.getDesc();
            }
        }
        return "";
    }
}
