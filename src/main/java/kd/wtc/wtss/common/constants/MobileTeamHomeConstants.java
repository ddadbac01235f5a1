package kd.wtc.wtss.common.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtss.common.enums.UnitDataEnum;

/**
 * Constants of the team home page.
 */
public class MobileTeamHomeConstants {

    /**
     * Unit code of a statistic source → unit text shown after its value. An unknown code gives
     * null.
     */
    public static final Map<String, String> UNITMAP;

    static {
        Map<String, String> unitMap = new HashMap<>(8);
        for (UnitDataEnum unit : UnitDataEnum.values()) {
            unitMap.put(unit.getCode(), unit.getDesc());
        }
        UNITMAP = Collections.unmodifiableMap(unitMap);
    }

    private MobileTeamHomeConstants() {
    }
}
