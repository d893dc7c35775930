package com.bridetra.platform.single.draw;

/**
 * Told each time the turntable changes state (see TurntableState).
 */
public interface ITurntableCallback {
	void onStatusChanged(int oldState, int newState);
}
