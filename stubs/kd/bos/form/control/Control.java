/* Stand-in of the host platform's base class of form controls: a control knows its key, for running this module outside the host. */
package kd.bos.form.control;

public class Control {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
