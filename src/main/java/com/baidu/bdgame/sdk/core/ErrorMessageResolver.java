/*
 * Turns numeric error codes into display messages and refreshes the stored message table from the
 * server. getErrorMessage tries the saved table, then the table loaded through loadConfig, and
 * finally a generic network-error string resource, so it always returns a pair carrying the code.
 * startUpdate runs a background task that fetches a new table only when the given version differs
 * from the stored one, and records that version only after the table is saved.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 错误消息解析器
 */
class ErrorMessageResolver extends ConfigLoader {
    private static final String errorKey = "bdp_error";

    /**
     * Tries the code's decimal string as a key (e.g. 1001 looks up "1001"), then falls back to the
     * Default entry; returns null or empty when neither has text.
     */
    private static String lookupMessage(JSONObject data, int code) {
        String desc = data.optString(String.valueOf(code));
        if (!TextUtils.isEmpty(desc)) {
            return desc;
        } else {
            desc = data.optString("Default", null);
            return desc;
        }
    }

    /**
     * A stored version that is missing or not a number reads as 0.
     */
    protected int readStoredVersion(Context ctx) {
        String versionStr = NetworkUtils.getErrorVersion(ctx);
        int version = 0;
        try {
            version = Integer.parseInt(versionStr);
        } catch (Exception e) {
        }
        return version;
    }

    protected void storeVersion(Context ctx, String version) {
        NetworkUtils.setErrorVersion(ctx, version);
    }

    public Pair<Integer, String> getErrorMessage(Context ctx, int code) {
        Pair<Integer, String> pair = null;
        pair = lookupLocal(ctx, code);
        if (pair != null) {
            return pair;

        } else {
            pair = lookupRemote(ctx, code);
            if (pair != null) {
                return pair;

            } else {
                // Last resort: the string resource bdp_request_net_error, paired with the original
                // code whatever that code was.
                String defaultFmt = ctx.getString(ResourceUtil.getStringId(ctx, "bdp_request_net_error"));
                pair = new Pair<Integer, String>(code, defaultFmt);
                return pair;
            }
        }
    }

    private static Pair<Integer, String> lookupLocal(Context ctx, int code) {
        JSONObject config = loadErrorConfig(ctx);
        if (config != null) {
            String desc = lookupMessage(config, code);
            if (!TextUtils.isEmpty(desc)) {
                return new Pair<Integer, String>(code, desc);
            }
        }

        return null;
    }

    private static Pair<Integer, String> lookupRemote(Context ctx, int code) {
        JSONObject config = loadErrorConfigFile(ctx);
        if (config != null) {
            String desc = lookupMessage(config, code);
            if (!TextUtils.isEmpty(desc)) {
                return new Pair<Integer, String>(code, desc);
            }
        }

        return null;
    }

    void startUpdate(Context ctx, String channelName) {
        ChannelUpdateTask task = new ChannelUpdateTask(ctx, channelName);
        runTask(task);
    }

    /** 版本变化时从服务器更新错误描述配置 */
    class ChannelUpdateTask implements Runnable {
        private String channelName;
        private Context context;

        ChannelUpdateTask(Context ctx, String channelName) {
            this.channelName = channelName;
            this.context = ctx;
        }

        @Override
        public void run() {
            // The stored version goes through int parsing and back, so a name of "7" matches a
            // stored 7, while a non-numeric name never matches and always triggers a request.
            String storeChannel = String.valueOf(readStoredVersion(context));
            if (channelName.equals(storeChannel)) {
                return;
            } else {
                requestConfig();
            }
        }

        private void requestConfig() {
            ErrorDescRequest request = ErrorDescRequest.create(context);
            HttpRequestExecutor executor = HttpRequestExecutor.create();
            executor.performRequest(request, new Callback2<JSONObject>() {
                public void onConfigLoaded(int resultCode, String msg, JSONObject object) {
                    if (resultCode == 0) {
                        if (object == null) {
                            // do nothing
                        } else {
                            // The version is recorded only after the new table is saved, so a
                            // failed save leads to another fetch on the next update; error codes
                            // and null payloads are ignored.
                            if (checkErrorConfig(context, object)) {
                                storeVersion(context, channelName);
                            }
                        }
                    } else {
                        // do nothing
                    }
                }

                @Override
                public void onResult(int resultCode, String msg, JSONObject response) {
                    onConfigLoaded(resultCode, msg, response);
                }
            });
        }
    }

    /**
     * Saving and reading the saved table share the class lock, so a lookup through loadErrorConfig
     * never runs while a save is in progress.
     */
    private synchronized static boolean checkErrorConfig(Context ctx, JSONObject json) {
        return saveConfig(ctx, json, errorKey);
    }

    private synchronized static JSONObject loadErrorConfig(Context ctx) {
        return loadSavedConfig(ctx, errorKey);
    }

    private static JSONObject loadErrorConfigFile(Context ctx) {
        return loadConfig(ctx, errorKey, false);
    }
}
