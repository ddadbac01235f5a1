/* Stand-in of the host platform's form view: holds the model, page cache, show parameter and controls of one form and records what code does to it (visibility, metadata updates, notifications, forms shown, close), for running this module outside the host. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.control.Control;

/**
 * Built by whoever plays the host (a run or a test): create the view, add the form's controls
 * with addControl, declare entries on getModel(), then hand the view to the module and read back
 * what was recorded through the getters.
 */
public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final AbstractFormDataModel model;
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, IFormView> childViews = new HashMap<>();
    private IFormView parentView;

    private final Map<String, Boolean> visibility = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> successNotifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> updatedViews = new ArrayList<>();
    private final List<IFormView> sentFormActions = new ArrayList<>();
    private boolean closed;
    private boolean formShowParameterCached;

    /** A view with an empty show parameter and an empty model. */
    public FormView() {
        this(new FormShowParameter());
    }

    /** A view opened with the given show parameter; the model's entity is its form id. */
    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        String formId = formShowParameter.getFormId();
        this.model = new FormDataModel(formId == null ? "" : formId);
    }

    // ---- building the form (the host's part) ----

    /** Puts a control on the form under key and returns it. */
    public <T extends Control> T addControl(String key, T control) {
        control.setKey(key);
        controls.put(key, control);
        return control;
    }

    /** Registers a child view (such as a tab page) under its page id. */
    public void addView(String pageId, IFormView view) {
        childViews.put(pageId, view);
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    // ---- IFormView ----

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successNotifications.add(message);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Map<String, Object> held = controlMetadata.get(key);
        if (held == null) {
            held = new LinkedHashMap<>();
            controlMetadata.put(key, held);
        }
        held.putAll(metadata);
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public void cacheFormShowParameter() {
        formShowParameterCached = true;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : childViews.get(pageId);
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view);
    }

    // ---- reading back what was recorded ----

    /** The last visibility set for key, or null if never set. */
    public Boolean getVisible(String key) {
        return visibility.get(key);
    }

    /** Every key whose visibility was set, with the last value, in first-set order. */
    public Map<String, Boolean> getVisibility() {
        return visibility;
    }

    /** All metadata set on key through updateControlMetadata (later updates win), or null. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getSuccessNotifications() {
        return successNotifications;
    }

    /** Show parameters passed to showForm, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** Keys passed to updateView, in order. */
    public List<String> getUpdatedViews() {
        return updatedViews;
    }

    /** Views passed to sendFormAction, in order. */
    public List<IFormView> getSentFormActions() {
        return sentFormActions;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isFormShowParameterCached() {
        return formShowParameterCached;
    }
}
