/*
 * Holds a fixed log tag plus a mutable static game id and key, both null at first.
 */
package com.baidu.bdgame.sdk.core;

public final class GameSdkConstants {

	public static final String TAG = "BDGameSDK";
	
    private GameSdkConstants() {
    }

    public static String gameId = null;
    public static String gameKey = null;

}
