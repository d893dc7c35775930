package com.baidu.bdgame.sdk.core;

import android.content.Context;

/**
 * Told when a status listener finds the session invalid.
 */
public interface SessionFailedHandler {
    void onCheck(Context context, StatusListener checker);
}
