/*
 * Receives a single SSO outcome: parsed JSON on success, or failure.
 */
package com.baidu.bdgame.sdk.core;

import org.json.JSONObject;

/**
 * SSO 登录监听器
 */
public interface SsoResultListener {
    void onResult(JSONObject json);

    void onFailure();
}
