package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The floating window's popup of recommended games: a PopupWindow around the given view.
 */
public class PopupWindowHelper {
	private final PopupWindow popup;

	public PopupWindowHelper(Context context, View content) {
		popup = new PopupWindow(context);
		popup.setContentView(content);
	}

	public void setContentWidth(int width) {
		popup.setWidth(width);
	}

	public void setContentHeight(int height) {
		popup.setHeight(height);
	}

	public void setBackground(Drawable background) {
		popup.setBackgroundDrawable(background);
	}

	public void setFocusEnabled(boolean focusable) {
		popup.setFocusable(focusable);
	}

	public void setOutsideTouchEnabled(boolean outsideTouchable) {
		popup.setOutsideTouchable(outsideTouchable);
	}

	public void setTouchListener(View.OnTouchListener listener) {
		popup.setTouchInterceptor(listener);
	}

	public void showAt(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}

	public boolean isOpen() {
		return popup.isShowing();
	}

	public void close() {
		popup.dismiss();
	}
}
