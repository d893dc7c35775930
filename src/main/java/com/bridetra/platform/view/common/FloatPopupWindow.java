package com.bridetra.platform.view.common;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The menu popup of a floating window, around the given view.
 */
public class FloatPopupWindow extends PopupWindow {

	public FloatPopupWindow(Context context, View contentView) {
		super(contentView);
	}
}
