package com.baidu.bdgame.sdk.core;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * Configurations that the server sends, kept as JSON files under their key in the app's files;
 * a configuration can also ship with the game as the asset KEY.json.
 */
class ConfigLoader {

    private static final ExecutorService executor = ExecutorFactory.newExecutor();

    protected void runTask(Runnable task) {
        executor.submit(task);
    }

    static synchronized boolean saveConfig(Context context, JSONObject config, String key) {
        try {
            OutputStream out = context.openFileOutput(key + ".json", Context.MODE_PRIVATE);
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static synchronized JSONObject loadSavedConfig(Context context, String key) {
        try {
            return new JSONObject(read(context.openFileInput(key + ".json")));
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject loadConfig(Context context, String key) {
        return loadSavedConfig(context, key);
    }

    /** The configuration shipped as an asset, or the saved one. */
    static JSONObject loadConfig(Context context, String key, boolean bundled) {
        if (!bundled) {
            return loadSavedConfig(context, key);
        }
        try {
            return new JSONObject(read(context.getAssets().open(key + ".json")));
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
