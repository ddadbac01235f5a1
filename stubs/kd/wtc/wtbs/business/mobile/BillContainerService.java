/* Small working replacement of the neighbour attendance module's mobile bill container: opens the apply form through the IFormView, for running this module outside the host. */
package kd.wtc.wtbs.business.mobile;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;

public class BillContainerService {

    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /**
     * Opens formId on the view as a new page of the app, carrying the custom params, and returns
     * the show parameter; nothing opens (null) without a view or form id.
     */
    public MobileFormShowParameter openContainer(String appId, Map<String, Object> customParams, String formId, IFormView view) {
        if (view == null || formId == null || formId.trim().isEmpty()) {
            return null;
        }
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(appId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParams(customParams == null ? new HashMap<String, Object>() : new HashMap<>(customParams));
        view.showForm(parameter);
        return parameter;
    }
}
