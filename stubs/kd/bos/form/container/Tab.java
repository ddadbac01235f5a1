/* Stand-in of the host platform's tab container: keeps the active tab and the tab pages deleted from it, for running this module outside the host. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;

public class Tab extends Control {
    private String currentTab;
    private final List<String> deletedControls = new ArrayList<>();

    /** Makes the tab page with this key the current one. */
    public void activeTab(String tabKey) {
        this.currentTab = tabKey;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** Records the deleted keys; deleting the current page leaves no current page. */
    public void deleteControls(String... keys) {
        deletedControls.addAll(Arrays.asList(keys));
        if (currentTab != null && deletedControls.contains(currentTab)) {
            currentTab = null;
        }
    }

    /** Keys passed to deleteControls, in order. */
    public List<String> getDeletedControls() {
        return deletedControls;
    }
}
