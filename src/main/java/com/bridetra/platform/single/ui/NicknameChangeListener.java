/*
 * Handles the save click of a nickname dialog. It rejects empty or too-short text, or a missing
 * network, with a toast. Otherwise it shows the progress layout, disables the button and posts the
 * change through HttpClient. The anonymous HttpCallback finishes the flow: onSuccess saves the
 * nickname for the current user id, writes it into whichever of the two labels exist, updates the
 * activity's nickName and dismisses the dialog. onFailure hides the progress layout and puts a
 * status-specific message into the hint view. All activity state is reached through owner.owner.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.net.response.BaseResponse;

/**
 * 修改昵称按钮监听
 *
 */
class NicknameChangeListener implements View.OnClickListener {
	/**
	 * Read once at click time for validation and sending, and read again on success to fill the
	 * stored user and the labels.
	 */
	private final EditText input;
	/**
	 * Inline error line; it is hidden when a request starts and shown again with status text on
	 * failure.
	 */
	private final TextView hintView;
	/**
	 * Progress area, visible only while a request is in flight.
	 */
	private final LinearLayout layout;
	private final ImageButton button;
	/**
	 * Checked for null before it is dismissed on success.
	 */
	private final Dialog dialog;
	final ManageClickListener owner;
	
	NicknameChangeListener(ManageClickListener nicknameChangeAction,
			EditText input, TextView hintView, LinearLayout layout,
			ImageButton button, Dialog dialog) {
		owner = nicknameChangeAction;
		this.input = input;
		this.hintView = hintView;
		this.layout = layout;
		this.button = button;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// No ClickGuard check here, so repeated clicks rely only on the disabled button.
		final String text = input.getText().toString();
		// Empty input and a single character get different toasts: for example "" stops here,
		// while "a" passes on to the length check.
		if (text == null || "".equals(text)) {
			owner.owner.showToast("dk_dialog_complete_nickname_error_null");
			return;
		}
		// Nicknames shorter than 2 characters are rejected before any network call.
		if (text.length() < 2) {
			owner.owner.showToast("dk_nick_name_edit_hint");
			return;
		}
		// Checked before any view changes, so a failed check leaves the dialog as it was.
		if (!NetworkUtil.isNetworkAvailable()) {
			owner.owner.showToast("dk_payment_yeepay_net_error");
			return;
		}
		if (hintView.getVisibility() == View.VISIBLE) {
			hintView.setVisibility(View.GONE);
		}
		layout.setVisibility(View.VISIBLE);
		// The button stays unclickable until a response arrives; onFailure does not restore it.
		button.setClickable(false);
		// Parameters are given as key, value pairs, and the same request type is passed to both
		// build and post.
		String params = RequestBuilder.getInstance().build(11,
				"userid", owner.owner.userId, "sessionid", owner.owner.sessionId, "nickname", text);
		HttpClient.getInstance().post("https://sdk.example/standalone/changeNickname",
				11, params, new HttpCallback() {

					@Override
					public void onSuccess(int requestType, BaseResponse response,
							int requestCode) {
						button.setClickable(true);
						// Only the user id and nickname are set on the saved record.
						UserInfo user = new UserInfo();
						user.setUserId(owner.owner.userId);
						owner.owner.log("mUserId == "+ owner.owner.userId);
						user.setNickName(input.getText().toString());
						UserDaoManager.getDao().saveUser(user);
						// the label of each page built (the first-in page, the normal page)
						for (TextView label : new TextView[] {owner.owner.nickNameText, owner.owner.nickNameTextNormal}) {
							if (label != null) {
								label.setText(input.getText().toString());
								label.requestLayout();
							}
						}
						// nickName keeps the text that was sent, while the label shows the current
						// input.
						owner.owner.nickName = text;
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int requestType, int requestCode, int status,
							String message) {
						// Reverses the start-of-request state: the button is usable, the hint is
						// shown and the progress layout is hidden.
						button.setClickable(true);
						hintView.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
						switch (status) {
						case 1000:
						case 1001:
						// 1000, 1001 and 504 share the network-failure hint.
						case 504:
							hintView.setText(owner.owner.getStringRes("dk_user_requesterror_net_dead"));
							break;
						// Session expiry hands off to the activity; the hint is shown without new
						// text.
						case 1004:
							owner.owner.onSessionInvalid();
							break;
						// -1 reuses the same hint as -99999; unlisted codes keep the previous hint
						// text.
						case -1:
							hintView.setText(owner.owner.getStringRes("dk_status_complete_nickname_99999"));
							break;
						case -10001:
							hintView.setText(owner.owner.getStringRes("dk_status_complete_nickname_10001"));
							break;
						case -10002:
							hintView.setText(owner.owner.getStringRes("dk_status_complete_nickname_10002"));
							break;
						case -10003:
							hintView.setText(owner.owner.getStringRes("dk_status_complete_nickname_10003"));
							break;
						case -10005:
							hintView.setText(owner.owner.getStringRes("dk_status_complete_nickname_10005"));
							break;
						case -99999:
							hintView.setText(owner.owner.getStringRes("dk_status_complete_nickname_99999"));
							break;							
						}
					}

					@Override
					public void onProgress(long transferredBytes,
							long totalSize, int requestCode) {
					}

					// Transport errors reported here change no views.
					@Override
					public void onError(HttpError error, int requestCode) {
					}
				});
	}
}
