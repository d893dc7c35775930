package com.bridetra.platform.service;

import android.content.Context;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.session.DkSessionManager;

/**
 * The platform's running parts for the game: the floating window and the session.
 */
public class SdkService {
	private static SdkService instance;

	public static synchronized SdkService getInstance() {
		if (instance == null) {
			instance = new SdkService();
		}
		return instance;
	}

	/** Closes the floating window. */
	public void stopService(Context context) {
		DkPlatformManager.getInstance().releaseSuspensionManager();
	}

	/** Drops the platform session and closes the floating window. */
	public void clearSession(Context context) {
		DkSessionManager.getInstance().clearSession();
		stopService(context);
	}
}
