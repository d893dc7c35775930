/*
 * Shows a two-button message dialog whose style, layout and view ids are looked up by name through
 * ResourceUtil. The constructor inflates the layout and wires both buttons to onClick, which
 * forwards to the ButtonListener set by setListener. The setters only change text or title
 * visibility. Each show sizes the window width from the current screen size.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

public class TipsDialog extends Dialog implements View.OnClickListener {

	private View titleBar;

	private TextView titleText;
	private TextView contentText;

	private Button cancelButton;
	private Button okButton;

	private TipsDialog.ButtonListener listener;

	public TipsDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "bdp_dialog_style"));
		initViews(context);
	}

	/**
	 * Called from the constructor; the setters below depend on the fields it assigns.
	 */
	protected void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View main = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_tips_dialog"),
				null);

		titleBar = main.findViewById(ResourceUtil.getViewId(context, "bdp_title"));
		titleText = (TextView) main.findViewById(ResourceUtil.getViewId(context,
				"bdp_title_text"));
		contentText = (TextView) main.findViewById(ResourceUtil.getViewId(context,
				"bdp_content_text"));

		cancelButton = (Button) main.findViewById(ResourceUtil.getViewId(context,
				"bdp_cancel"));
		cancelButton.setOnClickListener(this);

		okButton = (Button) main.findViewById(ResourceUtil.getViewId(context,
				"bdp_ok"));
		okButton.setOnClickListener(this);

		setContentView(main);
	}

	@Override
	public void onClick(View v) {
		// Without a listener the buttons do nothing, and this code never dismisses the dialog
		// itself.
		if (listener == null) {
			return;
		}

		if (v == cancelButton) {
			listener.onCancel();
		} else if (v == okButton) {
			listener.onOk();
		}
	}

	@Override
	public void show() {
		// The width is set after super.show on every show, so it follows the orientation at that
		// moment.
		super.show();
		adjustWidth();
	}

	/**
	 * When getScreenOrientation returns 1, the width is screen height minus two 11dp margins,
	 * times 1.15. When it returns 0, the width is screen width minus the margins, and any other
	 * value gives 0. For example, margins of 22 px and a height of 1280 give (1280 - 44) * 1.15 =
	 * 1421.
	 */
	public void adjustWidth() {
		int width = 0;
		int orientation = DeviceInfo.getScreenOrientation(getContext());
		int margin = DeviceInfo.dipToPx(getContext(), 11.0f);
		if (orientation == 1) {
			width = DeviceInfo.getScreenHeight(getContext()) - margin * 2;
			width = (int) (width * 1.15f);
		} else if (orientation == 0) {
			width = DeviceInfo.getScreenWidth(getContext()) - margin * 2;
		}
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setContent(String content) {
		contentText.setText(content);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setOkText(String text) {
		okButton.setText(text);
	}

	public void setTitleVisible(boolean visible) {
		// GONE removes the bar from the layout instead of leaving empty space.
		int visibility = visible ? View.VISIBLE : View.GONE;
		titleBar.setVisibility(visibility);
	}

	public void setListener(ButtonListener listener) {
		this.listener = listener;
	}

	public static interface ButtonListener {
		public abstract void onCancel();

		public abstract void onOk();
	}
}
