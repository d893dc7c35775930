package com.bridetra.platform.single.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with buttons in a row; the positive button is the suggested one (blue), the others
 * plain (grey).
 */
public class PayDialog extends Dialog {
	public enum ButtonStyle {
		suggestion, notSuggestion
	}

	private final TextView messageView;
	private final LinearLayout buttons;

	public PayDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		messageView = new TextView(context);
		root.addView(messageView);
		buttons = new LinearLayout(context);
		root.addView(buttons);
		setContentView(root);
	}

	public PayDialog addButton(String text, View.OnClickListener listener, ButtonStyle style) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(style == ButtonStyle.suggestion ? Color.parseColor("#1F8CF8") : Color.parseColor("#888888"));
		button.setOnClickListener(listener);
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return this;
	}

	public PayDialog addPositiveButton(String text, View.OnClickListener listener) {
		return addButton(text, listener, ButtonStyle.suggestion);
	}

	public PayDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}
}
