package com.bridetra.platform.single.callback;

/**
 * The game's handler for an invalid session: the game restarts itself.
 */
public interface DKRestartGameCallback {
	void onRestartGame();
}
