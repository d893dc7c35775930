package com.bridetra.platform.single.callback;

import java.util.ArrayList;

/**
 * Result of a nickname lookup by user ids.
 */
public interface DKGetAccountNicknamesCallBack {
	void onGetAccountNicknameSuccess(ArrayList<String> nicknames);

	void onGetAccountNicknameFailure();
}
