/*
 * Holds the game's configuration passed to DkPlatform at init: its category, the app id and key, a
 * secret and a screen orientation. DkPlatform writes the id, key and orientation to preferences so
 * it can rebuild an instance of this class when it holds none.
 */
package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 各种游戏信息设置，需要再init的时候传入
 */
public class DkPlatformSettings implements DkNoProguard {

	/**
	 * Values kept in mOrient: 1 for landscape, 0 for portrait.
	 */
	public static int SCREEN_ORIENTATION_LANDSCAPE = 1;

	public static int SCREEN_ORIENTATION_PORTRAIT = 0;
	// 游戏分类
	public enum GameCategory implements DkNoProguard {
		ONLINE_Game, // 网游
		WEAKLINE_Game
	}

	// 游戏分类
	private GameCategory mGameCategory;

	// _app 的相关信息
	private String mAppid;
	private String mAppkey;
	private String mAppSecret;

	public DkPlatformSettings(GameCategory gameCategory, String appid,
			String appkey, String appsecret) {

		mGameCategory = gameCategory;
		mAppid = appid;
		mAppkey = appkey;
		mAppSecret = "abcdedfg";
	}
	
	public DkPlatformSettings() {

		mAppSecret = "abcdedfg";
	}

	public GameCategory getGameCategory() {
		return mGameCategory;
	}

	public void setGameCategory(GameCategory mGameCategory) {
		this.mGameCategory = mGameCategory;
	}

	public String getmAppid() {
		return mAppid;
	}

	public void setmAppid(String mAppid) {
		this.mAppid = mAppid;
	}

	public String getmAppkey() {
		return mAppkey;
	}

	public void setmAppkey(String mAppkey) {
		this.mAppkey = mAppkey;
	}

	public String getmApp_secret() {
		return mAppSecret;
	}

	
	
	public int getmOrient() {
		return mOrient;
	}

	public void setmOrient(int mOrient) {
		this.mOrient = mOrient;
	}

	/**
	 * Starts as portrait (0) until setmOrient is called.
	 */
	private int mOrient = DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT;
}
