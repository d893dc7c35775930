/*
 * Reports host activity resume and pause to DKGameSDK, tagged with the session token held by
 * SdkContext. While that token is null or empty, for example before BDGameSDK.init stores one,
 * both calls do nothing.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.bdgame.sdk.core.SdkContext;
import com.bridetra.game.DKGameSDK;

public final class ActivityAnalytics {

    private Context context;

    public ActivityAnalytics(Activity activity) {
        context = activity;
    }

    public void onResume() {
        String uid = SdkContext.getInstance().getSessionToken();
        if (!TextUtils.isEmpty(uid)) {
            DKGameSDK.onResume(context, uid);
        }
    }

    public void onPause() {
        String uid = SdkContext.getInstance().getSessionToken();
        if (!TextUtils.isEmpty(uid)) {
            DKGameSDK.onPause(context, uid);
        }
    }
}
