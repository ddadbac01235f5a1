/* Stand-in of the host platform's bill show parameter: same data as a form show parameter, for running this module outside the host. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
}
