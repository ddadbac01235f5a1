/* Stand-in of the host platform's request context: the logged-in user, org and language set by the host's part, for running this module outside the host. */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static volatile RequestContext current = new RequestContext(0L, 0L);

    private final long userId;
    private final long orgId;

    private RequestContext(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        return current;
    }

    /** Logs a user in (the host's part): later get() calls see this user and org. */
    public static RequestContext set(long userId, long orgId) {
        current = new RequestContext(userId, orgId);
        return current;
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }
}
