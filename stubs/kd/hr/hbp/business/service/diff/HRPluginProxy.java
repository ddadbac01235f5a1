/* Stand-in of the HR base layer's extension proxy: calls every registered extension of a point, for running this module outside the host. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    public HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** The result of fn on each registered extension, in registration order; empty with none. */
    public <R> List<R> callReplace(Function<T, R> fn) {
        List<R> results = new ArrayList<>();
        for (T p : plugins) {
            results.add(fn.apply(p));
        }
        return results;
    }

    public List<T> getPlugins() {
        return plugins;
    }
}
