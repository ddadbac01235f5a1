/*
 * Starting the app must place the helper's singleton schema service into the static field of the
 * SDK initializer.
 */
package kd.wtc.wtss.business.servicehelper.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import kd.sdk.wtc.wtss.business.spi.homepage.SchemaServiceInitializer;

/** The app start publishes the schema service in the SDK's holder. */
public class WtssAppStarterTest {

    @Test
    public void startPublishesTheSchemaService() {
        // Clearing the static holder first means assertSame can only pass if start() itself set
        // the field, not an earlier run.
        SchemaServiceInitializer.schemaService = null;
        new WtssAppStarter().start();
        assertSame(SchemaServiceHelper.getInstance(), SchemaServiceInitializer.schemaService);
        assertNull(SchemaServiceInitializer.schemaService.getSchemaByRule());
    }
}
