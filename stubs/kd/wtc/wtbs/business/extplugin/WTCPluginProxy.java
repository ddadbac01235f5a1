/* Small working replacement of the neighbour attendance module's extension proxy: calls every registered extension of a point, for running this module outside the host. */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class WTCPluginProxy<T> {

    private final List<T> plugins;

    public WTCPluginProxy(List<T> plugins) {
        this.plugins = plugins == null ? new ArrayList<T>() : new ArrayList<>(plugins);
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    /** Runs the call on each extension in registration order; nothing happens without extensions. */
    public void invokeReplace(Consumer<T> call) {
        for (T plugin : plugins) {
            call.accept(plugin);
        }
    }

    /** The non-null results of fn on each extension, in registration order. */
    public <R> List<R> callReplace(Function<T, R> fn) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            R r = fn.apply(plugin);
            if (r != null) {
                results.add(r);
            }
        }
        return results;
    }

    public List<T> getPlugins() {
        return new ArrayList<>(plugins);
    }
}
