package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * Callback of the static platform API: the answer is a JSON string (init_state, state_code ...).
 */
public abstract class IDKSDKCallBack implements DkNoProguard {
	public abstract void onResponse(String response);
}
