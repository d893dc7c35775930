package com.bridetra.platform.view;

import com.bridetra.platform.DkPlatform;

/**
 * Brings the platform pages up to date once a platform session is in at init: the login state
 * is synced, which refreshes the floating window's data.
 */
public class PageNotifier {

	public static void start() {
		DkPlatform.getFloatWindowData(null);
	}
}
