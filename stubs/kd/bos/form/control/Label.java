/* Stand-in of the host platform's label control: keeps the text set on it, for running this module outside the host. */
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
