/* Small working replacement of the neighbour attendance module's history-model filters (boid, datastatus, iscurrentversion), for running this module outside the host. */
package kd.wtc.wtbs.business.history.service;

import kd.bos.orm.query.QFilter;

public final class WTCHisServiceHelper {

    /** datastatus code of a valid (effective) version. */
    private static final String DATA_STATUS_VALID = "1";

    private WTCHisServiceHelper() {
    }

    public static QFilter boQFilter(Long boId) {
        return new QFilter("boid", "=", boId);
    }

    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "=", DATA_STATUS_VALID);
    }

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }
}
