package com.bridetra.platform.util;

import android.content.Context;
import android.widget.Toast;

import com.baidu.bdgame.sdk.core.UserManager;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.model.SavedAccount;
import com.bridetra.platform.request.RequestFactory;

/**
 * The BDGameSDK account as the platform pages see it, and the ways back to its login.
 */
public class LoginUtil {

	/** The account last synced with the platform: its user id and platform session. */
	public static SynLoginUserInfo getSynLoginUserInfo() {
		Context context = DkPlatformManager.getInstance().getContext();
		if (context == null || "".equals(DkPreferences.getInstance(context).getString("91sessionId"))) {
			return null;
		}
		SynLoginUserInfo info = new SynLoginUserInfo();
		info.setUsername(DkPreferences.getInstance(context).getString("dkuserid"));
		info.setDktoken(DkPreferences.getInstance(context).getString("91sessionId"));
		return info;
	}

	/** The account saved by the last login on this phone (LoginCache), or null. */
	public static SynLoginUserInfo getCachedLoginUserInfo() {
		SavedAccount saved = LoginCache.hasUserInfo2() ? LoginCache.loadUserInfo2() : null;
		if (saved == null) {
			return null;
		}
		SynLoginUserInfo info = new SynLoginUserInfo();
		info.setUsername(saved.getUserName());
		info.setDktoken(saved.getToken());
		return info;
	}

	/** The account has to sign in again: the platform's state is cleared and the game told to log in (2005). */
	public static void relogin(Context context) {
		DKProCallbackListener.onSuspendWindowChangeUser(RequestFactory.getInstance().buildMessageJson(2005));
	}

	/** Tells the player that this needs a Baidu account. */
	public static void showAccountTip() {
		Context context = DkPlatformManager.getInstance().getContext();
		Toast.makeText(context, ResourceUtil.getStringId(context, "dk_tip_need_baidu_account"), Toast.LENGTH_SHORT).show();
	}

	public static String getUserId(Context context) {
		BDPlatformUser user = UserManager.getInstance().getCurrentUser(context);
		return user == null ? "" : user.getUid();
	}

	public static String getAccessToken(Context context) {
		BDPlatformUser user = UserManager.getInstance().getCurrentUser(context);
		return user == null ? "" : user.getBaiduOAuthAccessToken();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * An 18-character resident id whose last character is the ISO 7064 check character of the
	 * first 17 digits.
	 */
	public static boolean isValidIdCard(String id) {
		if (id == null || !id.matches("[0-9]{17}[0-9xX]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		String checks = "10X98765432";
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return Character.toUpperCase(id.charAt(17)) == checks.charAt(sum % 11);
	}
}
