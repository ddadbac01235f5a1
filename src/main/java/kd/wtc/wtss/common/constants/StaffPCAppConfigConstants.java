package kd.wtc.wtss.common.constants;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * Shortcut apps of the personal PC home page. The keys are the letters a self-service rule stores
 * comma-separated in "selectedbill" and a user stores in "fastapp": A leave, B application bill
 * list, C overtime, D shift adjustment, E business trip, F supplementary sign.
 */
public class StaffPCAppConfigConstants {

    /**
     * App letter → display name.
     */
    public static final Map<String, String> NEW_BILLNAMEMAP;

    /**
     * App letter → relative image url of its shortcut icon.
     */
    public static final Map<String, String> BILLPICMAP;

    static {
        Map<String, String> names = new LinkedHashMap<>(8);
        names.put("A", ResManager.loadKDString("请假申请", "StaffPCAppConfigConstants_0", "wtc-wtss-common", new Object[0]));
        names.put("B", ResManager.loadKDString("申请单", "StaffPCAppConfigConstants_1", "wtc-wtss-common", new Object[0]));
        names.put("C", ResManager.loadKDString("加班申请", "StaffPCAppConfigConstants_2", "wtc-wtss-common", new Object[0]));
        names.put("D", ResManager.loadKDString("班次调整", "StaffPCAppConfigConstants_3", "wtc-wtss-common", new Object[0]));
        names.put("E", ResManager.loadKDString("出差申请", "StaffPCAppConfigConstants_4", "wtc-wtss-common", new Object[0]));
        names.put("F", ResManager.loadKDString("补签申请", "StaffPCAppConfigConstants_5", "wtc-wtss-common", new Object[0]));
        NEW_BILLNAMEMAP = Collections.unmodifiableMap(names);

        Map<String, String> pics = new LinkedHashMap<>(8);
        pics.put("A", "/images/pc/wtss/fastapp_leave.png");
        pics.put("B", "/images/pc/wtss/fastapp_billlist.png");
        pics.put("C", "/images/pc/wtss/fastapp_overtime.png");
        pics.put("D", "/images/pc/wtss/fastapp_shiftadjust.png");
        pics.put("E", "/images/pc/wtss/fastapp_businesstrip.png");
        pics.put("F", "/images/pc/wtss/fastapp_supsign.png");
        BILLPICMAP = Collections.unmodifiableMap(pics);
    }

    private StaffPCAppConfigConstants() {
    }

    /**
     * The app letter whose display name is showText, or null when no app has that name.
     */
    public static String getBillNumber(String showText) {
        for (Map.Entry<String, String> entry : NEW_BILLNAMEMAP.entrySet()) {
            if (entry.getValue().equals(showText)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The display name of an app letter, or null for an unknown letter.
     */
    public static String getBillName(String billNumber) {
        return NEW_BILLNAMEMAP.get(billNumber);
    }
}
