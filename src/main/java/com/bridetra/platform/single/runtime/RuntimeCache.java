package com.bridetra.platform.single.runtime;

import com.bridetra.platform.single.launch.PlatformApiImpl;

/**
 * What the SDK keeps in memory for the running game: the recommend data of its start-up.
 */
public class RuntimeCache {
	/** Forgets the recommend data; the next start-up loads it again. */
	public static void reset() {
		PlatformApiImpl.getInstance().setGameInfo(null);
	}
}
