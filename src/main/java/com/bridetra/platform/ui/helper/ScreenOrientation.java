/*
 * Chooses a layout resource by the platform manager's orientation. The landscape field is set and
 * read only through its own accessors; pickResource and isLandscape never consult it.
 */
package com.bridetra.platform.ui.helper;

import android.content.Context;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.util.DkResources;

public class ScreenOrientation {
	private static volatile ScreenOrientation instance = null;

	private boolean landscape = false;

	public static ScreenOrientation getInstance() {
		if (instance == null) {
			synchronized (ScreenOrientation.class) {
				if (instance == null) {
					instance = new ScreenOrientation();
				}
			}
		}
		return instance;
	}

	/**
	 * The landscape name is used when the platform manager reports landscape, otherwise the
	 * portrait name.
	 */
	public int pickResource(Context context, String portraitName, String landscapeName) {
		int resourceId = 0;

		if (DkPlatformManager.getInstance().isLandscape()) {
			resourceId = DkResources.getLayoutId(context, landscapeName);
		} else {
			resourceId = DkResources.getLayoutId(context, portraitName);
		}
		return resourceId;
	}

	public boolean isLandscape() {
		if (DkPlatformManager.getInstance().isLandscape()) {
			return true;
		} else {
			return false;
		}
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public boolean getLandscape() {
		return landscape;
	}
}
