package com.bridetra.platform.single.gameplus.app.listener;

import com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo;

/**
 * Told by the game-plus download list each time a download has finished.
 */
public interface IGPDownloadCallbackListener {
	void onGPDownloadFinished(GPDownloadedAppInfo downloadedAppInfo);
}
