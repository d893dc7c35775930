package com.bridetra.platform.single.callback;

/**
 * Told once when the SDK's pre-initialisation (operator billing init and its query) is done.
 */
public interface OnCompleteCallback {
	void onComplete();
}
