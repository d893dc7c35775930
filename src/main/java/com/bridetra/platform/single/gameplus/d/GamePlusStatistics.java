package com.bridetra.platform.single.gameplus.d;

import com.bridetra.platform.single.gameplus.app.GamePlusStartUp;
import com.bridetra.platform.single.gameplus.data.RequestManager;

/**
 * Game-plus statistics.
 */
public class GamePlusStatistics {

	/** Reports a click on an item of the promotion page to the game-plus server, on a worker thread. */
	public static void reportPromotionClick(final String pageid, final String itemid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GamePlusStartUp.post(
						RequestManager.getRequestBuilder().buildPromotionClickRequest(pageid, itemid));
			}
		}).start();
	}
}
