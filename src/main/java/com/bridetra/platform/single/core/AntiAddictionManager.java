package com.bridetra.platform.single.core;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.bdpass.BaiduPassManager;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.ContainerPresenter;
import com.bridetra.platform.single.service.AddictionServiceController;
import com.bridetra.platform.single.util.SharedUtil;

/**
 * The SDK as the real-name page and the anti-addiction service reach it: the game's activity, the
 * presenter of the SDK's container screen, whether the player passed the real-name check, and the
 * forced sign-out of a player who may not play on.
 */
public class AntiAddictionManager {

	private static AntiAddictionManager instance;

	public static synchronized AntiAddictionManager getInstance() {
		if (instance == null) {
			instance = new AntiAddictionManager();
		}
		return instance;
	}

	/** The presenter of the container screen (its views and the game's pay callback). */
	public ContainerPresenter getNavigator() {
		return SdkManager.getInstance().getController();
	}

	/** The game's activity that started the SDK. */
	public Activity getActivity() {
		return SdkInitManager.getInstance().getActivity();
	}

	/** True once the real-name page has reported a passed check ("fcmauthstate" 1). */
	public boolean isAuthenticated() {
		Context context = PlatformApiImpl.getInstance().getAppContext();
		return context != null && SharedUtil.getInstance(context).getInt("fcmauthstate", 0) != 0;
	}

	/**
	 * Ends the play of a player who may not play on: the heartbeat stops, the game hears 7001 and
	 * the account is signed out, with the sign-in screen shown for another account.
	 */
	public void forceLogout() {
		Context context = PlatformApiImpl.getInstance().getAppContext();
		if (context == null) {
			return;
		}
		AddictionServiceController.getInstance().stopPreventService(context);
		BaiduPassManager.getInstance().notifyLoginResult(context, "", 7001);
		BaiduPassManager.getInstance().changeAccount(context, null);
	}
}
