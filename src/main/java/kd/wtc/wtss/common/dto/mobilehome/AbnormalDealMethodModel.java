package kd.wtc.wtss.common.dto.mobilehome;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One way to deal with an abnormal attendance record: a handling-method code of the record's
 * "exProcess" list.
 */
public class AbnormalDealMethodModel {

    /**
     * Handling-method code → PC form of the self-service application that deals with it.
     */
    public static final Map<String, String> APPLY_ID_MAP_PC;

    static {
        Map<String, String> map = new HashMap<>(8);
        map.put("1010_S", "wtabm_vaapplyself");
        map.put("1020_S", "wtam_busitripselfbill");
        map.put("1030_S", "wtom_otbillself");
        map.put("1040_S", "wts_swshiftselfbill");
        map.put("1050_S", "wtpm_supsignself");
        APPLY_ID_MAP_PC = Collections.unmodifiableMap(map);
    }

    private String abnormalMethodMethod;

    public AbnormalDealMethodModel() {
    }

    public String getAbnormalMethodMethod() {
        return abnormalMethodMethod;
    }

    public void setAbnormalMethodMethod(String abnormalMethodMethod) {
        this.abnormalMethodMethod = abnormalMethodMethod;
    }
}
