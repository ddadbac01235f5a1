package kd.sdk.wtc.wtss.business.spi.homepage;

/**
 * Holder through which SDK callers reach the homepage schema service; the module sets it at app
 * start.
 */
public class SchemaServiceInitializer {

    public static WtssHomepageService schemaService;

    private SchemaServiceInitializer() {
    }
}
