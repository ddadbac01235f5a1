/* Small working replacement of the neighbour attendance module's common bill service: bill-type maps, view rights from perm_grant rows, file exclusion from wtp_attfilebase rows, for running this module outside the host. */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermGrants;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BeforeShowApplyPageEvent;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class BillCommonService {

    /** View permission item. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private static final BillCommonService INSTANCE = new BillCommonService();

    /** Form id (self-service and management bill forms) to bill type. */
    public final Map<String, WTCBillType> BILL_TYPE_MAP;
    /** Mobile bill-type code (1 trip, 2 leave, 3 overtime, 4 supplementary sign, 5 shift swap) to bill type. */
    public final Map<Integer, WTCBillType> BILL_TYPE_MAP_WTSS;
    /** Bill type to its mobile bill-type code. */
    public final Map<WTCBillType, Integer> BILL_TYPE_MAP_WTC;

    private BillCommonService() {
        Map<String, WTCBillType> forms = new HashMap<>();
        forms.put("wtam_busitripselfbill", WTCBillType.BU);
        forms.put("wtam_busitripbill", WTCBillType.BU);
        forms.put("wtabm_vaapplyself", WTCBillType.VA);
        forms.put("wtabm_vaapply", WTCBillType.VA);
        forms.put("wtom_otbillself", WTCBillType.OT);
        forms.put("wtom_overtimeapplybill", WTCBillType.OT);
        forms.put("wtpm_supsignself", WTCBillType.SU);
        forms.put("wtpm_supsignpc", WTCBillType.SU);
        forms.put("wts_swshiftselfbill", WTCBillType.SW);
        forms.put("wts_swshiftbill", WTCBillType.SW);
        BILL_TYPE_MAP = Collections.unmodifiableMap(forms);
        Map<Integer, WTCBillType> wtss = new LinkedHashMap<>();
        wtss.put(1, WTCBillType.BU);
        wtss.put(2, WTCBillType.VA);
        wtss.put(3, WTCBillType.OT);
        wtss.put(4, WTCBillType.SU);
        wtss.put(5, WTCBillType.SW);
        BILL_TYPE_MAP_WTSS = Collections.unmodifiableMap(wtss);
        Map<WTCBillType, Integer> wtc = new LinkedHashMap<>();
        for (Map.Entry<Integer, WTCBillType> entry : wtss.entrySet()) {
            wtc.put(entry.getValue(), entry.getKey());
        }
        BILL_TYPE_MAP_WTC = Collections.unmodifiableMap(wtc);
    }

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * Bills on the person's attendance files that are flagged "excludebill" (a boolean of the
     * wtp_attfilebase row) are left out: fileField not in those boids. Null when the person has no
     * such file. The first argument is accepted and not used.
     */
    public QFilter getExcludeAttFileLevelFilter(String appId, Long personId, String fileField) {
        if (personId == null || fileField == null) {
            return null;
        }
        AttFileQueryParam param = new AttFileQueryParam(false);
        param.setAttPersonId(personId);
        List<Long> excluded = new ArrayList<>();
        for (DynamicObject file : AttFileQueryServiceImpl.getInstance().queryAttFiles(param)) {
            long boid = file.getLong("boid");
            if (file.getBoolean("excludebill") && !excluded.contains(boid)) {
                excluded.add(boid);
            }
        }
        return excluded.isEmpty() ? null : new QFilter(fileField, "not in", excluded);
    }

    /** True when the current user holds a view grant (perm_grant) on the form in the app. */
    public boolean hasViewRight(String appId, String formId) {
        return PermGrants.has(RequestContext.get().getCurrUserId(), appId, formId, VIEW_PERM_ITEM);
    }

    /** The app whose grants rule others' bills: "wtam" for the self-service app (or none), else the given app. */
    public String getOtherBillCheckRightAppId(String appId) {
        if (appId == null || appId.trim().isEmpty() || "wtss".equals(appId)) {
            return "wtam";
        }
        return appId;
    }

    /** True when an extension put a form id on the event's show parameter. */
    public boolean hasFormId(BeforeShowApplyPageEvent evt) {
        if (evt == null) {
            return false;
        }
        FormShowParameter parameter = evt.getFormShowParameter();
        return parameter != null && parameter.getFormId() != null && !parameter.getFormId().trim().isEmpty();
    }
}
