/*
 * Routes clicks on the account manager's main screen. One rapid-click check covers every branch,
 * then the clicked view is compared by identity. The nickname views open a dialog whose input is
 * limited to 12 characters and passed through NicknameFilter, prefilled with the current nickname;
 * its confirm button is handled by NicknameChangeListener. The other views open the
 * change-password view, the bind or modify-bind view depending on whether a phone is already
 * bound, or the login dialog.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.view.NicknameFilter;

class ManageClickListener implements View.OnClickListener {
	final DKAccountManagerActivity owner;

	ManageClickListener(DKAccountManagerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		String value = null;
		// 判断是否快速点击重复
		ClickGuard clickGuard = ClickGuard.getInstance();
		// Checked before any branch, so a rapid second tap on any of these views is dropped.
		if (clickGuard.isRapidClick()) {
			return;
		}
		if (v == owner.modifyNickNameImageNormal || v == owner.modifyNickNameImage) {
			final Dialog dialog = owner.createCompleteNicknameDialog(owner);
			dialog.show();
			TextView tv = (TextView) dialog
					.findViewById(ResourceUtil
							.getIdRes(owner, "dk_txt_nickname"));
			final EditText et = (EditText) dialog
					.findViewById(ResourceUtil.getIdRes(owner,
							"dk_edit_nickname"));
			// The length filter runs first, so NicknameFilter only sees input that still fits
			// within 12 characters.
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12),
					new NicknameFilter(owner) });
			// Prefilled only with a non-empty nickname, with the cursor placed at the end.
			if (owner.nickName != null && !owner.nickName.equals("")) {
				et.setText(owner.nickName);
				et.setSelection(owner.nickName.length());
			}
			TextView textView = ((TextView) dialog
					.findViewById(ResourceUtil.getIdRes(owner,
							"dk_dialog_title")));
			textView.setText(ResourceUtil.getStringRes(owner,
					"dk_dialog_complete_nickname_tip"));
			((ImageView) dialog.findViewById(owner.getIdRes("dk_dialog_close")))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();

							}
						}
					});
			LinearLayout loadingLayout = (LinearLayout) dialog
					.findViewById(ResourceUtil.getIdRes(owner,
							"dkLoadingLayout"));
			ImageButton tv_ok = (ImageButton) dialog.findViewById(ResourceUtil
					.getIdRes(owner, "dk_dialog_btn_left"));
			ImageButton tv_cancel = (ImageButton) dialog
					.findViewById(ResourceUtil.getIdRes(owner,
							"dk_dialog_btn_right"));
			// Only the right button's image is replaced here; the left button keeps its layout
			// image and acts as confirm.
			tv_cancel.setImageResource(ResourceUtil.getDrawableRes(owner,
					"dk_txt_cancel"));
			// Gets the edit text, the title view, the loading layout, the confirm button and the
			// dialog, so it can read input and update or close this dialog.
			tv_ok.setOnClickListener(new NicknameChangeListener(this, et, tv,
					loadingLayout, tv_ok, dialog));

			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		} else if (v == owner.modifyPwdLayout) {
			owner.log("修改密码流程");
			owner.showModifyPwdView();
		} else if (v == owner.bindLayout) {
			owner.log("绑定或修改绑定手机流程");
			value = owner.bindPhone;
			// A non-empty bound phone leads to the modify-binding view; null or empty leads to the
			// first-time bind view.
			if (value != null && !value.equals("")) {
				owner.log("修改绑定流程");
				owner.showModifyBindView();
			} else {
				owner.log("绑定手机流程");
				owner.showBindPhoneView();
			}
		} else if (v == owner.switchAccountLayoutNormal) {
			owner.showLoginDialog();
		}
	}
}
