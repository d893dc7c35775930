// Stand-in for the sign-in library's entry point: holds the configuration, the account service and
// the current session (the account last signed in or registered through it).
package com.baidu.sapi2;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private final SapiAccountService accountService = new SapiAccountService(this);
    private SapiConfiguration configuration;
    private SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public SapiAccount getSession() {
        return session;
    }

    /** One field of the session ("bduss" or "uid"), or null when nobody is signed in. */
    public String getSession(String key) {
        if (session == null) {
            return null;
        }
        return "uid".equals(key) ? session.uid : "bduss".equals(key) ? session.bduss : null;
    }

    void setSession(SapiAccount session) {
        this.session = session;
    }

    public void logout() {
        session = null;
    }
}
