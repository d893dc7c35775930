package com.bridetra.platform.single.callback;

import java.util.ArrayList;

/**
 * Told what the SDK learnt while starting: the ids of the non-consumable items bought before.
 */
public interface DKInitializedCallBack {
	void onNonConsumerListReceived(ArrayList<String> itemIds);
}
