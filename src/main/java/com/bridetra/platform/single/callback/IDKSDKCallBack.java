package com.bridetra.platform.single.callback;

/**
 * What the game hands to the SDK to hear back from it: every result (init, pay, order query,
 * exit ...) arrives as one string, usually JSON with a code and its data.
 */
public interface IDKSDKCallBack {
	void onResponse(String response);
}
