/*
 * Serves single values from a versioned basic config, plus an announcement list cached for a
 * configured interval. Each request method builds a ConfigRequest for one key and starts it on a
 * TaskRunner. ConfigRequest.onStart reads the required version from AccountCache; BasicConfigTask
 * then either answers from the locally saved config when the saved version matches, or fetches it
 * remotely and stores the JSON and version on success. The key's value is picked from the
 * AppConfig and reported with code 0, or with -2 when blank. For announcements, an interval lookup
 * chooses between cache and network, and a failed network request falls back to the cache.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class ConfigManager extends ConfigLoader {

    private static final String BASIC_CONFIG_KEY = "bdp_basic";
    private static final String ANNOUNCEMENT_CONFIG_KEY = "bdp_announcement";

    protected int getLocalVersion(Context context){
        String version = NetworkUtils.getBasicConfigVersion(context);
        try {
            // A missing or unparsable stored version reads as 0.
            return Integer.parseInt(version);
        } catch (Exception ignore){
            return 0;
        }
    }

    protected void saveLocalVersion(Context context, String version){
        NetworkUtils.setBasicConfigVersion(context, version);
    }

    public void requestFindPayPasswordUrl(final Context context, int flag, final Callback2<String> callback) {
        String key = null;
        // Only flags 0 and 2 map to a key; any other flag throws IllegalArgumentException before a
        // request is made.
        if (flag == 0) {
            key = "GetPassword_PayBaidu";
        } else if (flag == 2) {
            key = "GetPassword_Pay91";
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException(String.format(
                    "AccountType %d invalid", flag));
        }
        ConfigRequest request = new ConfigRequest(context, key, callback);
        new TaskRunner(context, request).start();
    }

    public void requestServicePhone(final Context context, final Callback2<String> callback) {
        ConfigRequest request = new ConfigRequest(context, "BaiduServicePhone", callback);
        new TaskRunner(context, request).start();
    }

    public void requestUserCssUrl(final Context context, final Callback2<String> callback) {
        ConfigRequest request = new ConfigRequest(context, "BaiduUserCssUrl", callback);
        new TaskRunner(context, request).start();
    }

    public void getAnnouncements(final Context context, final Callback2<List<ActivityInfo>> callback) {
        queryAnnounceInterval(context, new Callback2<Long>() {
            @Override
            public void onResult(int code, String msg, Long intervalMs) {
                // A null interval (the lookup failed) or one of zero or less always uses the
                // cache. Example: interval 1,800,000 ms; last fetch 10 minutes ago means cache, 31
                // minutes ago means network.
                if (intervalMs != null && intervalMs > 0) {
                    long lastCheckTs = NetworkUtils.getAnnouncementTime(context);
                    // A stored time of 0 means never fetched or invalidated, which forces the
                    // network path.
                    if (lastCheckTs != 0 && TimeSync.currentTime() - lastCheckTs < intervalMs){
                        loadCachedAnnouncements(context, callback);
                    } else {
                        fetchRemoteAnnouncements(context, callback);
                    }
                    return;
                }
                loadCachedAnnouncements(context, callback);
            }
        });
    }

    private static void loadCachedAnnouncements(Context context, final Callback2<List<ActivityInfo>> callback) {
        ActivityConfig activityConfig = null;
        JSONObject announcements = loadConfig(context, ANNOUNCEMENT_CONFIG_KEY);
        if (announcements != null){
            activityConfig = ActivityConfig.parse(announcements);
        }
        // Resetting the stored time to 0 makes the next call with a positive interval go to the
        // network instead of this broken cache.
        if (announcements == null || activityConfig == null){
            NetworkUtils.setAnnouncementTime(context, 0L);
        }
        if (activityConfig != null) {
            // The activity list is filtered against the current synced time.
            callback.onResult(0, "", activityConfig.getActivities(TimeSync.currentTime()));
        } else {
            callback.onResult(-2,
                    ANNOUNCEMENT_CONFIG_KEY + ": format error", null);
        }
    }

    private static void fetchRemoteAnnouncements(final Context context,
            final Callback2<List<ActivityInfo>> callback){
        ActivityRequest request = ActivityRequest.create(context);
        HttpRequestExecutor.create().performRequest(request,
                new Callback2<JSONObject>() {
                    @Override
                    public void onResult(int code, String msg, final JSONObject result) {
                        if (code == 0 && result != null){
                            ActivityConfig config = ActivityConfig.parse(result);
                            if (config != null){
                                // The fetch time is recorded only when the save succeeds, so a
                                // failed write leads to a refetch next time; the caller still gets
                                // the fresh data.
                                if (saveConfig(context, result, ANNOUNCEMENT_CONFIG_KEY)){
                                    NetworkUtils.setAnnouncementTime(context, TimeSync.currentTime());
                                }
                                callback.onResult(0, "", config.getActivities(TimeSync.currentTime()));
                                return;
                            }
                        }
                        // Any failure, including a response that does not parse, falls back to the
                        // cache, which may itself report -2.
                        loadCachedAnnouncements(context, callback);
                    }
                });
    }

    public void requestFindPasswordUrl(final Context context, int flag, final Callback2<String> callback) {
        String key = null;
        if (flag == 0) {
            key = "GetPassword_UserBaidu";
        } else if (flag == 1) {
            // Flag 1 is accepted here, unlike in requestFindPayPasswordUrl.
            key = "GetPassword_UserBridetra";
        } else if (flag == 2) {
            key = "GetPassword_User91";
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException(String.format(
                    "AccountType %d invalid", flag));
        }

        ConfigRequest request = new ConfigRequest(context, key, callback);
        new TaskRunner(context, request).start();
    }

    public void requestSiteUrl(final Context context, final Callback2<String> callback) {
        ConfigRequest request = new ConfigRequest(context, "BaiduPhoneAssistant_SiteUrl", callback);
        new TaskRunner(context, request).start();
    }

    public void queryTaskOpen(final Context context, final Callback2<Boolean> callback) {
        // Any platform type other than 0 answers false at once without a request; a null callback
        // is allowed.
        if (0 != BdGameApi.getManifestPlatformType(context)) {
            if (null != callback) {
                callback.onResult(0, null, false);
            }
            return;
        }

        ConfigRequest request = new ConfigRequest(context, "Task_IsOpen", new Callback2<String>() {
            @Override
            public void onResult(int error, String errorMsg, String result) {
                if (null == callback) {
                    return;
                }
                if (0 != error) {
                    callback.onResult(error, errorMsg, null);
                } else {
                    // Only the exact string "1" counts as open; any other value, including null,
                    // reports false.
                    if ("1".equals(result)) {
                        callback.onResult(0, null, true);
                    } else {
                        callback.onResult(0, null, false);
                    }
                }
            }
        });
        new TaskRunner(context, request).start();
    }

    private void queryAnnounceInterval(final Context context, final Callback2<Long> callback) {
        ConfigRequest request = new ConfigRequest(context, "AnnounceTimeInterval", new Callback2<String>() {
            @Override
            public void onResult(int code, String errMsg, String value) {
                // The request's error code is not passed on; an empty value is reported as -2.
                if (callback == null){
                    return;
                }
                parseInterval(value, callback);
            }

            // the configured interval is given in minutes
            private void parseInterval(String value, Callback2<Long> result){
                // A value that Long.parseLong rejects falls through to the -2 result below.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        result.onResult(0, "",
                                Long.parseLong(value) * 60000L);
                        return;
                    } catch (Exception ignore) {}
                }
                result.onResult(-2,
                        "AnnounceTimeInterval: format error", null);
            }
        });
        new TaskRunner(context, request).start();
    }

    private void fetchBasicConfig(Context context, String version, Callback2<AppConfig> callback) {
        // Runs BasicConfigTask through the inherited runTask.
        runTask(new BasicConfigTask(context, version, callback));
    }

    /**
     * Adapter that turns one key lookup into a MainThreadCallback. The work starts in onStart,
     * while onResult passes on code and description with a null value.
     */
    class ConfigRequest extends MainThreadCallback {
        private String key;
        private Callback2<String> callback;

        public ConfigRequest(Context context, String key, Callback2<String> callback) {
            super(context);
            this.key = key;
            this.callback = callback;
        }

        @Override
        public void cancel() {
        }

        @Override
        protected void onResult(Context context, int code, String desc) {
            if (callback != null) {
                callback.onResult(code, desc, null);
            }
        }

        @Override
        protected void onFinish(Context context) {
        }

        @Override
        protected void onStart(Context context) {
            String version = AccountCache.getInstance().getConfigVersion();
            // With no required version nothing is fetched, and the caller gets -2.
            if (TextUtils.isEmpty(version)) {
                if (callback != null) {
                    callback.onResult(-2,
                            "BasicConfigVer : format error", null);
                }
                return;
            }

            fetchBasicConfig(context, version, new Callback2<AppConfig>() {
                @Override
                public void onResult(int code, String desc, AppConfig config) {
                    onConfigResult(code, desc, config);
                }
            });
        }

        private void onConfigResult(int code, String desc, AppConfig config) {
            if (callback == null) {
                return;
            }
            if (config == null) {
                // Code 0 with a null config is mapped to Integer.MIN_VALUE, so the caller never
                // sees success without a value.
                int errorCode = (code == 0
                        ? Integer.MIN_VALUE : code);
                callback.onResult(errorCode, desc, null);
            } else {
                String value = config.getValue(key);
                // A blank value for the key is reported as -2, with the key named in the message.
                if (TextUtils.isEmpty(value)) {
                    callback.onResult(-2, key + ": format error",
                            null);
                } else {
                    callback.onResult(0, "", value);
                }
            }
        }
    }

    class BasicConfigTask implements Runnable {
        private Context context;
        private String key;
        private Callback2<AppConfig> callback;

        BasicConfigTask(Context context, String key, Callback2<AppConfig> callback) {
            this.key = key;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            int localVersion = getLocalVersion(context);
            // The local config is used only when the required version equals the saved one as a
            // string: "12" matches a saved 12, but "012" does not. When isFresh succeeds, the
            // callback has already received the local config.
            if(key.equals(String.valueOf(localVersion))
                    && isFresh()){
                return;
            }
            // Reached on a version mismatch or when no local config is stored.
            fetchRemote();
        }

        private boolean isFresh(){
            return loadLocal();
        }

        private void fetchRemote(){
            // Fully qualified to tell the top-level ConfigRequest apart from the inner class of
            // the same name.
            com.baidu.bdgame.sdk.core.ConfigRequest request = com.baidu.bdgame.sdk.core.ConfigRequest.create(context);
            HttpRequestExecutor.create().performRequest(request,
                    new Callback2<AppConfig>() {
                        @Override
                        public void onResult(int code, String msg, final AppConfig result) {
                            if (code == 0 && result != null){
                                // The version is saved only after the JSON is saved, so a failed
                                // write keeps the old version and forces a refetch.
                                if (saveBasicConfig(context, result.getJson())){
                                    saveLocalVersion(context, key);
                                }
                                if (callback != null){
                                    callback.onResult(0, "", result);
                                }
                            } else {
                                if (callback != null){
                                    callback.onResult(code, msg, null);
                                }
                            }
                        }
                    });
        }

        private boolean loadLocal(){
            JSONObject basicConfig = loadBasicConfig(context);
            if (basicConfig == null){
                // Resetting the version to "0" means the next run with a nonzero required version
                // goes to the network.
                saveLocalVersion(context, "0");
                return false;
            }
            if (callback != null){
                callback.onResult(0, "", new AppConfig(basicConfig));
            }
            return true;
        }
    }

    private static boolean saveBasicConfig(Context context, JSONObject config) {
        return saveConfig(context, config, BASIC_CONFIG_KEY);
    }

    private static JSONObject loadBasicConfig(Context context) {
        return loadConfig(context, BASIC_CONFIG_KEY);
    }
}
