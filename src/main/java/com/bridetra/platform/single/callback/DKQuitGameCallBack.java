package com.bridetra.platform.single.callback;

/**
 * Told when the player confirms quitting in the quit dialog.
 */
public interface DKQuitGameCallBack {
	void confirmQuitGame();
}
