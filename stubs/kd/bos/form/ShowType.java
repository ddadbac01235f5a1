/* Stand-in of the host platform's form show types: the ones this module opens forms with, for running it outside the host. */
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage
}
