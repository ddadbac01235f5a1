/* Stand-in of the host platform's event args before a form opens: the source show parameter, and the cancel flag and message a handler sets, for running this module outside the host. */
package kd.bos.form.events;

public class PreOpenFormEventArgs {
    private final Object source;
    private boolean cancel;
    private String cancelMessage;

    public PreOpenFormEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
