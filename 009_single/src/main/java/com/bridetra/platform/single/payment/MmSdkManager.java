package com.bridetra.platform.single.payment;

import android.content.Context;

/**
 * China Mobile MM billing. The MM pay SDK is not part of this program: init keeps the game's MM
 * app id and key, and the MM route stays off (DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK is not set).
 */
public class MmSdkManager {
	private static MmSdkManager instance;
	private String appId;
	private String appKey;

	public static synchronized MmSdkManager getInstance() {
		if (instance == null) {
			instance = new MmSdkManager();
		}
		return instance;
	}

	public void init(Context context, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}
}
