/* Small working replacement of the neighbour attendance module's person attendance period report row, for running this module outside the host. */
package kd.wtc.wtbs.common.model.period;

public class PerAttPeriodReport extends PerAttPeriod {

    private static final long serialVersionUID = 1L;
}
