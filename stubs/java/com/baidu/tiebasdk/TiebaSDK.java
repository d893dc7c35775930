// Stand-in for the forum (tieba) SDK: records each call in CALLS and does nothing else; no forum
// page opens here.
package com.baidu.tiebasdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class TiebaSDK {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call, Object... args) {
        CALLS.add(call + Arrays.toString(args));
    }

    public static void init(Context context) {
        record("init");
    }

    public static void setFrom(String from) {
        record("setFrom", from);
    }

    public static void syncLogin(String accountName, String bduss, String accessToken, String uid, Context context) {
        record("syncLogin", accountName, uid);
    }

    public static void openBar(Context context, String barName) {
        record("openBar", barName);
    }
}
