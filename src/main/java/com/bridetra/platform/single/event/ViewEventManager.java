package com.bridetra.platform.single.event;

/**
 * Whether the recommend screen's page takes the player's events: the H5 page turns them off while
 * a page loads.
 */
public class ViewEventManager {

	private static ViewEventManager instance;

	private boolean eventEnabled = true;

	public static synchronized ViewEventManager getInstance() {
		if (instance == null) {
			instance = new ViewEventManager();
		}
		return instance;
	}

	public void setEventEnabled(boolean enabled) {
		eventEnabled = enabled;
	}
}
