/*
 * Forwards game resume and pause events to DKGameSDK, using an identifier stored by init. Until
 * init stores a non-empty value, resume and pause make no SDK call. onCreate and the event start
 * and end hooks have empty bodies, and Levels and Codes only name small integer constants.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.game.DKGameSDK;

public class GameLifecycle {

    public static void init(Context context, String appId, String appKey, String appSecretKey) {
        try {
            // The fourth argument, appSecretKey, becomes the identifier passed to the SDK, and a
            // later init call replaces it.
            gameId = appSecretKey;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private GameLifecycle() {
    }

    /**
     * This field is static, so one value is shared by all callers for the life of the process, and
     * it is null until init runs.
     */
    private static String gameId;

    public interface Levels {
        final static int LEVEL_1 = 1;
        final static int LEVEL_2 = 2;
        final static int LEVEL_3 = 3;
        final static int LEVEL_4 = 4;
        final static int LEVEL_5 = 5;
        final static int LEVEL_6 = 6;
    }

    public interface Codes {
        final static int CODE_0 = 0;
        final static int CODE_1 = 1;
        final static int CODE_2 = 2;
        final static int CODE_3 = 3;
        final static int CODE_4 = 4;
        final static int CODE_5 = 5;
        final static int CODE_6 = 6;
        final static int CODE_7 = 7;
        final static int CODE_8 = 8;
        final static int CODE_9 = 9;
        final static int CODE_10 = 10;
        final static int CODE_11 = 11;
    }

    public static void onCreate(Context context) {
    }

    public static void onEventStart(Context context, int eventId) {
    }

    public static void onEventEnd(Context context, int eventId) {
    }

    public static void resume(Context context) {
        try {
            // TextUtils.isEmpty is true for both null and the empty string, so calls made before
            // init skip the SDK.
            if (!TextUtils.isEmpty(gameId)) {
                DKGameSDK.onResume(context, gameId);
            }
        } catch (Exception e) {
            // Exceptions from the SDK are printed and swallowed, so a lifecycle call never throws
            // back to the caller.
            e.printStackTrace();
        }
    }

    public static void pause(Context context) {
        try {
            if (!TextUtils.isEmpty(gameId)) {
                DKGameSDK.onPause(context, gameId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
