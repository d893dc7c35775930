package com.bridetra.platform.single.callback;

import com.bridetra.platform.single.bean.DKAccountInfo;

/**
 * Result of the account initialisation.
 */
public interface DKAccountInitCallBack {
	void onGetAccountDataSuccess(DKAccountInfo accountInfo);

	void onGetAccountDataFailure();
}
