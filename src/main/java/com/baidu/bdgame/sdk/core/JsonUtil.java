package com.baidu.bdgame.sdk.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from the server's JSON answers: a missing key or a JSON null gives null.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String getString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public static String optString(JSONObject json, String key) {
        String value = getString(json, key);
        return value == null ? "" : value;
    }

    public static Number getNumber(JSONObject json, String key) {
        String value = getString(json, key);
        if (value == null) {
            return null;
        }
        try {
            return value.indexOf('.') >= 0 ? (Number) Double.valueOf(value) : (Number) Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
