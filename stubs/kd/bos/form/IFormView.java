/* Stand-in of the host platform's form view interface: the members this module calls on a form, for running it outside the host. */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    /** The control the form holds under key, or null. */
    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void updateView(String key);

    void close();

    void cacheFormShowParameter();

    /** The child view opened under pageId, or null. */
    IFormView getView(String pageId);

    /** The view that opened this one, or null. */
    IFormView getParentView();

    void sendFormAction(IFormView view);
}
