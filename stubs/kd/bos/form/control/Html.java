/* Stand-in of the host platform's html control: keeps the content set on it, for running this module outside the host. */
package kd.bos.form.control;

public class Html extends Control {
    private String content;

    public String getContent() {
        return content;
    }

    /** Spelt as the callers spell it. */
    public void setConent(String content) {
        this.content = content;
    }
}
