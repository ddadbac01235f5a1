package kd.sdk.wtc.wtss.business.homepage;

import kd.bos.form.FormShowParameter;
import kd.sdk.wtc.wtbs.common.enums.WTCApplyType;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;

/**
 * Raised before an application form is opened from the home page. A plugin may change or replace
 * the show parameter; when it sets a form id, that parameter is shown instead of the default form.
 */
public class BeforeShowApplyPageEvent {

    private final WTCBillType billType;

    private final WTCApplyType applyType;

    private FormShowParameter formShowParameter;

    public BeforeShowApplyPageEvent(WTCBillType billType, WTCApplyType applyType, FormShowParameter formShowParameter) {
        this.billType = billType;
        this.applyType = applyType;
        this.formShowParameter = formShowParameter;
    }

    public WTCBillType getBillType() {
        return billType;
    }

    public WTCApplyType getApplyType() {
        return applyType;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }
}
