package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Work hosted by AssistActivity: it starts on attach and ends when a result it handles arrives.
 */
public interface AssistHandler {
    void attach(Activity activity);

    boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
