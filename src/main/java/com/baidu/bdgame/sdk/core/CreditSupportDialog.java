/*
 * A dialog that shows the supported-bank image in its portrait or landscape form, with a close
 * icon that dismisses it.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import com.bridetra.platform.single.util.ResourceUtil;

public class CreditSupportDialog extends PayDialogBase {

	public static final int STYLE_PORTRAIT = 0;
	public static final int STYLE_LANDSCAPE = 1;

	/**
	 * Picks the bank image; set by the constructor and replaced on each fitToScreen.
	 */
	private int style;
	private ImageView closeView;
	private ImageView bankIcon;
	
	public CreditSupportDialog(Context context, int style) {
		super(context);
		this.style = style;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		final View panel = inflater.inflate(
				ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_dialog_credit_support"), null);
		bindViews(panel);
		return panel;
	}

	private void bindViews(View panel) {
		closeView = (ImageView) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_dialog_iv_close"));
		bankIcon = (ImageView) panel.findViewById(ResourceUtil.getViewId(context, "support_bank_iv"));
		updateBankImage();
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void updateBankImage() {
		// Only the two style constants change the image; any other value leaves the image as
		// inflated.
		switch (style) {
		case STYLE_LANDSCAPE:
			bankIcon.setImageResource(ResourceUtil.getDrawableId(context, "bdp_paycenter_ic_credit_card_bank_l"));
			break;
		case STYLE_PORTRAIT:
			bankIcon.setImageResource(ResourceUtil.getDrawableId(context, "bdp_paycenter_ic_credit_card_bank_p"));
			break;
		}
	}
	
	@Override
	public int fitToScreen() {
		// The base class's return value becomes the new style, so the bank image is swapped to
		// match whenever the pages refit the dialog on an orientation change.
		style =  super.fitToScreen();
		updateBankImage();
		return style;
	}
}
