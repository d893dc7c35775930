package com.bridetra.platform.single.callback;

import com.bridetra.platform.single.item.DKCompetitionItem;

/**
 * Result of loading the current competition.
 */
public interface DKCompetitionInitCallBack {
	void onLoadCompetitionDataSuccess(DKCompetitionItem item);

	void onLoadCompetitionUnavailable();

	void onLoadCompetitionDataFailure();
}
