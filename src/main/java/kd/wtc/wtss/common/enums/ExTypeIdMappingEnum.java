package kd.wtc.wtss.common.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;

/**
 * Preset exception attributes a daily detail source selects with the letters of its
 * "selectedbill" (A..F), and the punch status text shown for an exception of that type.
 */
public enum ExTypeIdMappingEnum {

    /** Letter A. */
    LATE(PreDataExAttribute.PD_1010_S, "迟到", "ExTypeIdMappingEnum_0"),
    /** Letter B. */
    EARLY_LEAVE(PreDataExAttribute.PD_1020_S, "早退", "ExTypeIdMappingEnum_1"),
    /** Letter D. */
    ABSENT(PreDataExAttribute.PD_1030_S, "旷工", "ExTypeIdMappingEnum_2"),
    /** Letter C. */
    MISSING_CARD(PreDataExAttribute.PD_1040_S, "缺卡", "ExTypeIdMappingEnum_3"),
    /** Letter E. */
    FIELD_PUNCH(PreDataExAttribute.PD_1050_S, "外勤", "ExTypeIdMappingEnum_4"),
    /** Letter F. */
    PLACE_ABNORMAL(PreDataExAttribute.PD_1060_S, "地点异常", "ExTypeIdMappingEnum_5");

    private final Long exTypeId;

    private final String desc;

    private final String resId;

    ExTypeIdMappingEnum(Long exTypeId, String desc, String resId) {
        this.exTypeId = exTypeId;
        this.desc = desc;
        this.resId = resId;
    }

    /**
     * The punch status text of an exception type id (as text), or null for an unknown id.
     */
    public static String getDesc(String exType) {
        for (ExTypeIdMappingEnum type : values()) {
            if (String.valueOf(type.exTypeId).equals(exType)) {
                return ResManager.loadKDString(type.desc, type.resId, "wtc-wtss-common", new Object[0]);
            }
        }
        return null;
    }
}
