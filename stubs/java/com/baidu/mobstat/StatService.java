// Stand-in for the statistics library (com.baidu.mobstat): records each call in CALLS and does
// nothing else; nothing is sent.
package com.baidu.mobstat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class StatService {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call, Object... args) {
        CALLS.add(call + Arrays.toString(args));
    }

    public static void setAppKey(String appKey) {
        record("setAppKey", appKey);
    }

    public static void setAppChannel(String channel) {
        record("setAppChannel", channel);
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int hours, boolean wifiOnly) {
        record("setSendLogStrategy", strategy, hours, wifiOnly);
    }

    public static void setOn(Context context, int flags) {
        record("setOn", flags);
    }

    public static void setSessionTimeOut(int seconds) {
        record("setSessionTimeOut", seconds);
    }

    public static void onResume(Context context) {
        record("onResume", context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause", context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent", eventId, label);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        record("onEvent", eventId, label, count);
    }
}
