package kd.sdk.wtc.wtss.business.spi.homepage;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Homepage schema service this module publishes to SDK callers.
 */
public interface WtssHomepageService {

    /**
     * The self-service schema of the current rule.
     */
    DynamicObject getSchemaByRule();
}
