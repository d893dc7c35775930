/*
 * Wraps the JSON object returned by the configuration request and, before one is built, checks
 * that the required keys hold non-empty strings; values are read on demand through JsonUtil rather
 * than copied into fields.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏配置
 */
public class AppConfig {
    /**
     * Keys of the configuration JSON; validate requires only some of them, and the rest are simply
     * readable through getValue.
     */
    public static final String passwordUserBaiduKey = "GetPassword_UserBaidu";
    public static final String passwordUserBridetraKey = "GetPassword_UserBridetra";
    public static final String passwordUser91Key = "GetPassword_User91";
    public static final String passwordPayBaiduKey = "GetPassword_PayBaidu";
    public static final String passwordPay91Key = "GetPassword_Pay91";
    public static final String servicePhoneKey = "BaiduServicePhone";
    public static final String announceIntervalKey = "AnnounceTimeInterval";
    public static final String userCssUrlKey = "BaiduUserCssUrl";
    public static final String taskIsOpenKey = "Task_IsOpen";
    public static final String siteUrlKey = "BaiduPhoneAssistant_SiteUrl";
    private JSONObject json;

    public AppConfig(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getValue(String key) {
        return JsonUtil.optString(json, key);
    }

    /**
     * Returns (TRUE, null) when all six listed keys have non-empty values, otherwise (FALSE, name
     * of the first key in array order whose value is empty or null); e.g. a config lacking only
     * BaiduServicePhone gives (FALSE, "BaiduServicePhone"). The Context argument is not used.
     */
    public static Pair<Boolean, String> validate(Context ctx, JSONObject config) {
        Pair<Boolean, String> result = new Pair<Boolean, String>(Boolean.TRUE, null);
        String[] keys = new String[] { passwordUserBaiduKey, passwordUserBridetraKey, passwordUser91Key, passwordPay91Key, servicePhoneKey, announceIntervalKey };
        List<String> paramNames = new ArrayList<String>(keys.length);
        for (int i = 0; i < keys.length; i++) {
            paramNames.add(keys[i]);
        }
        for (String param : paramNames) {
            String value = JsonUtil.optString(config, param);
            if (TextUtils.isEmpty(value)) {
                result = new Pair<Boolean, String>(Boolean.FALSE, param);
                break;
            }
        }

        return result;
    }

}
