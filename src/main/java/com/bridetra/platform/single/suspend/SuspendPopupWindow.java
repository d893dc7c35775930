package com.bridetra.platform.single.suspend;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The popup of the floating logo: the recommend panel, shown beside the logo.
 */
public class SuspendPopupWindow extends PopupWindow {
	public interface DismissListener {
		void onDismiss();
	}

	public SuspendPopupWindow(Activity activity, View content) {
		super(content);
	}

	/** Shows the popup at the gravity over the anchor's window, at x and y. */
	public void showAtGravity(View anchor, int gravity, int x, int y) {
		showAtLocation(anchor, gravity, x, y);
	}

	public void setOnDismissListener(final DismissListener listener) {
		super.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}
}
