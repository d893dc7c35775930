/*
 * Checks the typed nickname, then posts a change request whose callback updates or reports back
 * through owner.activity. A click passes through a rapid-click guard, an empty check, a length
 * check and a network check, then hides the hint view, shows the layout and locks the button. On
 * success it replaces the locally stored user record, refreshes the activity's nickname text and
 * field, dismisses the dialog and sends a broadcast. Every status-error and failure path hides the
 * layout and makes the button clickable again, and most of them also put a message in the hint
 * view.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.db.UserDaoHolder;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.view.ClickGuard;

/**
 * 修改昵称按钮监听
 *
 */
class NicknameChangeDialogListener implements View.OnClickListener {

	private final EditText input;
	private final TextView hintView;
	private final LinearLayout layout;
	private final ImageButton button;
	private final Dialog dialog;
	/**
	 * Package-private; its activity supplies userId, sessionId, nickNameText and nickName, and
	 * shows the toasts and strings.
	 */
	final NicknameSaveListener owner;

	NicknameChangeDialogListener(NicknameSaveListener nicknameSaveListener,
			EditText input, TextView hintView, LinearLayout layout,
			ImageButton button, Dialog dialog) {
		owner = nicknameSaveListener;
		this.input = input;
		this.hintView = hintView;
		this.layout = layout;
		this.button = button;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.getInstance().isRapidClick()) {
			return;
		}
		// Empty text and text shorter than two characters get different toast keys; for example
		// "a" has length 1 and gets the edit-hint toast.
		final String text = input.getText().toString();
		if (text == null || "".equals(text)) {
			owner.activity.showToast("dk_dialog_complete_nickname_error_null");
			return;
		}
		if (text.length() < 2) {
			owner.activity.showToast("dk_nick_name_edit_hint");
			return;
		}
		// The network check comes before any view change, so the layout is never shown when no
		// request is sent.
		if (!NetworkUtil.isNetworkAvailable()) {
			owner.activity.showToast("dk_payment_yeepay_net_error");
			return;
		}
		// Any message from an earlier attempt is hidden before the new request starts.
		if (hintView.getVisibility() == View.VISIBLE) {
			hintView.setVisibility(View.GONE);
		}
		layout.setVisibility(View.VISIBLE);
		// The button stays unclickable until a response or failure arrives.
		button.setClickable(false);
		String params = RequestBuilder.getInstance().buildNicknameRequest(
				owner.activity.userId, owner.activity.sessionId, text);
		HttpClient.getInstance().post("https://sdk.example/standalone/changeNickname",
				11, params, new HttpCallback() {

					@Override
					public void onSuccess(int requestType, BaseResponse response,
							int requestCode) {
						button.setClickable(true);
						// The saved record holds only the user id and the nickname read from the
						// input field when the response arrives.
						UserInfo user = new UserInfo();
						user.setUserId(owner.activity.userId);
						owner.activity.log("mUserId == "+ owner.activity.userId);
						user.setNickName(input.getText().toString());
						// The old user record is removed by id and then the new one is saved.
						UserDaoHolder.getInstance(owner.activity).getDao()
								.removeUser(owner.activity.userId);
						UserDaoHolder.getInstance(owner.activity).getDao().saveUser(user);
						owner.activity.nickNameText.setText(input.getText().toString());
						// The dialog may be null, and dismiss is called only while it is showing.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						owner.activity.nickNameText.requestLayout();
						owner.activity.nickName = text;
						// The intent carries no extras, so receivers learn only that the nickname
						// changed.
						Intent intent = new Intent("com.bridetra.competition.nonchess.update.nickname");
						owner.activity.sendBroadcast(intent);
					}

					@Override
					public void onStatusError(int requestType, int requestCode, int status,
							String message) {
						// The hint view is made visible before the switch, so statuses not listed
						// show whatever text it already held.
						hintView.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
						button.setClickable(true);
						switch (status) {
						case 1000:
						case 1001:
						case 504:
							hintView.setText(owner.activity.getStringRes("dk_user_requesterror_net_dead"));
							break;
						case 1004:
							// Status 1004 leaves the hint text unchanged and hands off to the
							// activity's session handling.
							owner.activity.onSessionInvalid();
							break;
						case -1:
							// Status -1 and status -99999 use the same string key.
							hintView.setText(owner.activity.getStringRes("dk_status_complete_nickname_99999"));
							break;
						case -10001:
							hintView.setText(owner.activity.getStringRes("dk_status_complete_nickname_10001"));
							break;
						case -10002:
							hintView.setText(owner.activity.getStringRes("dk_status_complete_nickname_10002"));
							break;
						case -10003:
							hintView.setText(owner.activity.getStringRes("dk_status_complete_nickname_10003"));
							break;
						case -10005:
							hintView.setText(owner.activity.getStringRes("dk_status_complete_nickname_10005"));
							break;
						case -99999:
							hintView.setText(owner.activity.getStringRes("dk_status_complete_nickname_99999"));
							break;
						}
					}

					@Override
					public void onProgress(long transferredBytes,
							long totalSize, int requestCode) {
					}

					@Override
					public void onFailure(HttpError error, int requestCode) {
						// A transport failure shows the same network message as statuses 1000,
						// 1001 and 504.
						layout.setVisibility(View.GONE);
						button.setClickable(true);
						hintView.setVisibility(View.VISIBLE);
						hintView.setText(owner.activity.getStringRes("dk_user_requesterror_net_dead"));
					}
				});
	}
}
