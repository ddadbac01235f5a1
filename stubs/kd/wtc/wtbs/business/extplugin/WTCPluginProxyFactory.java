/* Small working replacement of the neighbour attendance module's extension factory: reads the shared extension registry, for running this module outside the host. */
package kd.wtc.wtbs.business.extplugin;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;

public final class WTCPluginProxyFactory {

    private WTCPluginProxyFactory() {
    }

    /** A proxy over the extensions registered under extPointName that implement cls (none: empty). */
    public static <T> WTCPluginProxy<T> create(Class<T> cls, String extPointName) {
        return new WTCPluginProxy<>(HRPlugInProxyFactory.plugins(cls, extPointName));
    }
}
