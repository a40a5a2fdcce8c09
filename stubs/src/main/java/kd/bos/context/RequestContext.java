// Stand-in for the host platform's request context: one current context (user, tenant, account, login IP), set by callers.
package kd.bos.context;

/**
 * One instance is shared by every thread and filled in by callers; the platform keeps a context
 * per request.
 */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private volatile long currUserId;
    private volatile String loginIP;
    private volatile String tenantId;
    private volatile String accountId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
