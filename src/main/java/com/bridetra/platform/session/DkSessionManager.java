package com.bridetra.platform.session;

import android.content.Context;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.util.DkPreferences;

/**
 * The platform session that the login-state sync stored (preference 91sessionId).
 */
public class DkSessionManager {
	private static DkSessionManager instance;

	public static synchronized DkSessionManager getInstance() {
		if (instance == null) {
			instance = new DkSessionManager();
		}
		return instance;
	}

	public boolean isSessionValid() {
		Context context = DkPlatformManager.getInstance().getContext();
		return context != null && !"".equals(DkPreferences.getInstance(context).getString("91sessionId"));
	}

	public void clearSession() {
		Context context = DkPlatformManager.getInstance().getContext();
		if (context != null) {
			DkPreferences.getInstance(context).clearString("91sessionId");
		}
	}
}
