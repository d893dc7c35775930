/*
 * Validates input and runs the two steps of binding a phone number for the owning account-manager
 * screen: requesting a verification code, then submitting the bind. A tap on the verify button
 * checks the number and disables the button behind a 60-step countdown posted on the owner's
 * handler. It then asks the account service for a code, and on success stores the returned code,
 * timestamp and phone number under three preference keys. A tap on the bind layout reads the code
 * and phone back from those keys and compares them with what the user typed before calling
 * bindPhone. So the bind check depends on what the code request last stored.
 */
package com.bridetra.platform.single.ui;

import android.view.View;

import com.bridetra.platform.single.net.response.AskAuthCodeResponse;
import com.bridetra.platform.single.request.AccountService;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.request.ResponseListener;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.view.ClickGuard;

/**
 * Keeps no state of its own; it reads and writes the owner's fields (countdownTask, message, the
 * edit texts) directly.
 */
class BindPhoneClickListener implements View.OnClickListener {
	final DKAccountManagerActivity owner;

	BindPhoneClickListener(DKAccountManagerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (v == owner.bindVerifyButton) {
			owner.log("获取验证码流程");
			String phone = owner.bindPhoneEdit.getText().toString().trim();
			// Inner spaces are stripped so formatted input such as "138 1234 5678" becomes the
			// 11-character "13812345678".
			phone = phone.replaceAll(" ", "");
			// A value passes only with exactly 11 characters whose first is "1": "13812345678"
			// passes, while "23812345678" or a 10-digit number fails here.
			if (phone.length() != 11 || phone.indexOf("1") != 0) {
				owner.showToast("dk_please_input_correct_phone_num");
				owner.markBindPhoneWrong();
				return;
			} else {
				try {
					// Parsing rejects non-digits that got past the length check, e.g.
					// "1381234567a"; any 11 digits fit in a long.
					Long.parseLong(phone);
				} catch (Exception e) {
					owner.showToast("dk_phone_edit_wrong");
					owner.markBindPhoneWrong();
					return;
				}

				// Clears the error background left by an earlier markBindPhoneWrong.
				owner.bindPhoneEdit
						.setBackgroundResource(owner
								.getDrawableRes("dk_edittext_selector"));
			}
			// 延迟处理
			owner.disableVerifyButton(owner.bindVerifyButton);
			// Each tick appends its value in parentheses to the retry label; onFinish re-enables
			// the button and restores the original label.
			owner.countdownTask = owner.new CountdownTask(60,
					new DKAccountManagerActivity.CountdownListener() {

						@Override
						public void onTick(int millisUntilFinished) {
							String textString = owner.getStringValue("dk_get_verify_code_again")
									+ "(" + millisUntilFinished + ")";
							owner.bindVerifyButton.setText(textString);
						}

						@Override
						public void onFinish() {
							owner.enableVerifyButton(owner.bindVerifyButton);
							owner.bindVerifyButton.setText(owner.getStringValue("dk_btn_string_get_verify_code"));
						}
					});
			// The countdown starts before the request is sent, so the button stays disabled while
			// the request is in flight.
			owner.handler.post(owner.countdownTask);

			AccountService aservice = AccountServiceProvider
					.getInstance();
			aservice.askAuthCode(owner.userId, phone, 2,
					new ResponseListener() {

						@Override
						public void onStart(int requestCode) {

						}

						@Override
						public void onResult(int requestCode, Object data) {// 验证码发送成功
							AskAuthCodeResponse ase = (AskAuthCodeResponse) data;
							String verifyCodeLastTime = ase
									.getLastAccessTime();
							String verifyCode = ase.getVerifyCode();
							String phone = ase.getPhoneNumber();
							// These three values are exactly what the bind branch below compares
							// the typed code and phone against.
							PreferenceStore
									.getInstance(owner)
									.putString("dk_bind_phone_verifycode",
											verifyCode);
							PreferenceStore
									.getInstance(owner)
									.putString("dk_bind_phone_verifycode_last_accesstime",
											verifyCodeLastTime);
							PreferenceStore
									.getInstance(owner)
									.putString("dk_bind_phone_verifycode_phone_number",
											phone);

						}

						@Override
						public void onError(int requestCode, int errorCode,
								String errorMsg) {// 验证码发送失败
							switch (errorCode) {
							case 1012:
								owner.log("111");
								owner.showToast("dk_phone_yet_bind");
								break;
							case 1004:
								owner.onSessionInvalid();
								break;
							case 504:
							case 1000:
							case 1001:
								owner.showToast("dk_user_requesterror_net_dead");
								break;

							default:
								owner.log("errrorCode == " + errorCode);
								owner.log("222");
								owner.showToast("dk_get_verify_code_failed");
								break;
							}
							// On any error the pending countdown runnable is removed and the
							// button is reset at once so the user can retry.
							owner.handler.removeCallbacks(owner.countdownTask);
							owner.enableVerifyButton(owner.bindVerifyButton);
							owner.bindVerifyButton.setText(owner.getStringValue("dk_btn_string_get_verify_code"));

						}

						@Override
						public void onFinish(int requestCode) {

						}
					});

		} else if (v == owner.bindNowLayout) {
			// 判断是否快速点击重复
			ClickGuard clickGuard = ClickGuard.getInstance();
			// Repeated taps are dropped so the bind request is not sent twice.
			if (clickGuard.isRapidClick()) {
				return;
			}
			owner.log("绑定手机流程");
			if (owner.bindVerifyEdit.getText() != null) {
				String verifyCode = owner.bindVerifyEdit.getText().toString()
						.trim();
				// The space-stripped number is kept in owner.message and is what bindPhone
				// receives.
				owner.message = owner.bindPhoneEdit.getText().toString().trim();
				owner.message = owner.message.replaceAll(" ", "");
				String verifyCodeOld = PreferenceStore.getInstance(owner).getString(
						"dk_bind_phone_verifycode");
				String verifyCodeLastTime = PreferenceStore.getInstance(owner)
						.getString("dk_bind_phone_verifycode_last_accesstime");
				String phoneOld = PreferenceStore
						.getInstance(owner)
						.getString("dk_bind_phone_verifycode_phone_number");
				if (verifyCode.equals("")) {
					owner.showToast("dk_please_input_verify_code");
					owner.markBindVerifyWrong();
					return;
				}
				owner.bindVerifyEdit
						.setBackgroundResource(owner
								.getDrawableRes("dk_edittext_selector"));
				if (!verifyCodeOld.equals(verifyCode)) {
					owner.showToast("dk_verifycode_error");
					owner.markBindVerifyWrong();
					return;
				}
				// 判断填的验证码是否匹配 如果验证码匹配 判断填的手机号码是否和请求的一致
				if (verifyCodeOld.equals(verifyCode)) {
					// Even with the right code, the typed number must equal the one the code was
					// sent to; requesting for one number and then editing the field fails here.
					if (!owner.message.equals(phoneOld)) {
						owner.showToast("dk_phone_verify_not_match");
						return;
					}
				}

				AccountService accountServiceProvider = AccountServiceProvider
						.getInstance();
				accountServiceProvider.bindPhone(owner.userId,
						verifyCode, owner.message, owner.sessionId,
						new BindPhoneCallback(this));
			}
		}
	}
}
