/*
 * At application start this assigns SchemaServiceHelper's singleton to the static
 * SchemaServiceInitializer.schemaService, so SDK code reading that field gets this module's
 * service, and it logs before and after the assignment.
 */
package kd.wtc.wtss.business.servicehelper.common;

import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtss.business.spi.homepage.SchemaServiceInitializer;

public class WtssAppStarter implements AppStarter {

    private static final Log LOG = LogFactory.getLog(WtssAppStarter.class);

    @Override
    public void start() {
        LOG.info("begin load wtssAppStarter.");
        SchemaServiceInitializer.schemaService = SchemaServiceHelper.getInstance();
        LOG.info("load wtssAppStarter success.");
    }
}
