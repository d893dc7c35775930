package com.bridetra.platform.view.common;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

/**
 * State shared by the floating windows: the ball's icon and its docked background, whether the
 * menu popup shows, and the timer that docks the idle ball after hideDelay ms.
 */
public abstract class BaseFloatWindow {
	protected Handler handler = new Handler();
	protected ImageView floatIcon;
	protected int floatBackgroundRes;
	protected boolean popupShowing = false;
	protected long hideDelay = 3000;

	/** Docks the idle ball: it shows its edge background until touched again. */
	protected Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (!popupShowing && floatIcon != null && floatBackgroundRes != 0) {
				floatIcon.setImageResource(floatBackgroundRes);
			}
		}
	};

	public BaseFloatWindow(Context context) {
	}
}
