/*
 * Holds the values a game passes to DkPlatformManager.init2: category, app id, app key,
 * orientation and version name, each as a plain field with a getter and a setter.
 */
package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

public class DkPlatformSettings implements DkNoProguard {

	/**
	 * init2 stores getValue() in preferences, not the enum: 0 for online games and 1 for
	 * weak-network ones. The category must be set before init2, since the empty constructor leaves
	 * it null and init2 calls getValue on it.
	 */
	public enum GameCategory implements DkNoProguard {
		/* 网游 */
		ONLINE_Game(0),
		/* 弱联网 */
		WEAKLINE_Game(1);
		private final int value;

		GameCategory(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/*横屏*/
	public static int SCREEN_ORIENTATION_LANDSCAPE = 1;
	/*竖屏*/
	public static int SCREEN_ORIENTATION_PORTRAIT = 0;

	private GameCategory mGameCategory;
	private String mAppid;
	private String mAppkey;
	
	/**
	 * 竖屏--SCREEN_ORIENTATION_PORTRAIT 0
	 * 
	 */
	private int mOrient = SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * 主构造函数
	 * 
	 * @param category
	 *            游戏类型，参见GameCategory
	 * @param appid
	 *            平台上的appid
	 * @param appkey
	 *            平台上的appkey
	 */
	public DkPlatformSettings(GameCategory category, String appid, String appkey) {
		super();
		this.mGameCategory = category;
		this.mAppid = appid;
		this.mAppkey = appkey;
	}

	/**
	 * 空构造函数， 配置后初始化需要设置参数
	 */
	public DkPlatformSettings() {
	}

	public GameCategory getGameCategory() {
		return mGameCategory;
	}

	public void setGameCategory(GameCategory mGameCategory) {
		this.mGameCategory = mGameCategory;
	}

	public String getAppid() {
		return mAppid;
	}

	public void setAppid(String mAppid) {
		this.mAppid = mAppid;
	}

	public String getAppkey() {
		return mAppkey;
	}

	public void setAppkey(String mAppkey) {
		this.mAppkey = mAppkey;
	}
	
	/**
	 * 竖屏--SCREEN_ORIENTATION_PORTRAIT 0
	 * 
	 */
	public int getOrient() {
		// The default 0 means portrait; DkPlatformManager.isLandscape returns true for any
		// non-zero value.
		return mOrient;
	}

	/**
	 * 不用设--默认为竖屏
	 * SCREEN_ORIENTATION_LANDSCAPE = 1;
	 * SCREEN_ORIENTATION_PORTRAIT = 0;
	 */
	public void setOrient(int mOrient) {
		this.mOrient = mOrient;
	}
	public String getmVersionName() {
		return mVersionName;
	}

	public void setmVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}
	
	/**
	 * Null unless setmVersionName is called; init2 passes it to DKGameSDK.setAppVersionName.
	 */
	private String mVersionName;
}
