/* Stand-in of the host platform's chart axis types: the ones this module uses, for running it outside the host. */
package kd.bos.form.chart;

public enum AxisType {
    category,
    value
}
