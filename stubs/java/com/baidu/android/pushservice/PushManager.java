// Stand-in for the push service's client (com.baidu.android.pushservice): records each call in
// CALLS and does nothing else; no push service runs here.
package com.baidu.android.pushservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class PushManager {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call, Object... args) {
        CALLS.add(call + Arrays.toString(args));
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        record("startWork", loginType, apiKey);
    }

    public static void enableLbs(Context context) {
        record("enableLbs");
    }

    public static void setTags(Context context, List<String> tags) {
        record("setTags", tags);
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        record("setNotificationBuilder", id);
    }

    public static void activityStarted(Context context) {
        record("activityStarted", context.getClass().getName());
    }

    public static void activityStoped(Context context) {
        record("activityStoped", context.getClass().getName());
    }
}
