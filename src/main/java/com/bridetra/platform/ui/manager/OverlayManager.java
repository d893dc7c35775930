package com.bridetra.platform.ui.manager;

/**
 * Whether the floating window may show over the game (a platform page hides it while open),
 * and whether it goes back to its start position when shown next.
 */
public class OverlayManager {
	private static OverlayManager instance;
	private boolean showing = true;
	private boolean resetPosition = false;

	public static synchronized OverlayManager getInstance() {
		if (instance == null) {
			instance = new OverlayManager();
		}
		return instance;
	}

	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public boolean isResetPosition() {
		return resetPosition;
	}

	public void setResetPosition(boolean resetPosition) {
		this.resetPosition = resetPosition;
	}
}
