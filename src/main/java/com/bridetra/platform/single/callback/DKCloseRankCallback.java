package com.bridetra.platform.single.callback;

/**
 * Told when the player leaves the rank screens.
 */
public interface DKCloseRankCallback {
	void onLeaveDKRankModule();
}
