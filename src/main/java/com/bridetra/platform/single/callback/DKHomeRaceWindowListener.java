package com.bridetra.platform.single.callback;

import com.bridetra.platform.single.item.DKCompetitionItem;

/**
 * The choice made in the competition tip window.
 */
public interface DKHomeRaceWindowListener {
	void onEnterDKCompetition(DKCompetitionItem item);

	void onIgnoreDKCompetition();
}
