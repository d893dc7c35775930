package com.bridetra.platform.util;

import android.content.Context;

import com.weibo.sdk.android.AccessToken;

/**
 * The other site's sign-in (weibo) of this phone: its account id is kept in the preferences,
 * its token for this run.
 */
public class ThirdPartyStore {
	private static AccessToken token;

	public static void saveToken(Context context, AccessToken accessToken) {
		token = accessToken;
	}

	public static void saveUid(Context context, String uid) {
		PrefsManager.getInstance(context).putString("dk_thirdparty_uid", uid);
	}
}
