package com.bridetra.platform.single.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The cashier's drop-down under a channel row: one entry (icon and text) that switches to the
 * other pay channels.
 */
public class PopupUtil {

	/**
	 * Shows the entry under the anchor, as wide as the anchor. A tap on it closes the popup and
	 * runs the listener; a tap outside closes it.
	 */
	public static PopupWindow showPopup(Context context, int iconId, String text, View anchor,
			final View.OnClickListener listener) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setBackgroundColor(Color.WHITE);
		ImageView icon = new ImageView(context);
		if (iconId != 0) {
			icon.setImageResource(iconId);
		}
		row.addView(icon);
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(Color.BLACK);
		label.setPadding(padding, 0, 0, 0);
		row.addView(label);

		final PopupWindow popup = new PopupWindow(row, anchor.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		popup.showAsDropDown(anchor);
		return popup;
	}
}
