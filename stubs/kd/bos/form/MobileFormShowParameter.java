/* Stand-in of the host platform's mobile form show parameter: same data as a form show parameter, for running this module outside the host. */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
