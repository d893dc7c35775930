/*
 * Validates the three fields of the change-password view, then calls changePassword with a
 * ModifyPasswordCallback. Checks run in a fixed order; the first failure shows a toast, highlights
 * the failing field and returns, while fields that pass get their normal background back.
 */
package com.bridetra.platform.single.ui;

import android.view.View;

import com.bridetra.platform.single.request.AccountService;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.view.ClickGuard;

class ModifyPasswordClickListener implements View.OnClickListener {
	final DKAccountManagerActivity owner;

	ModifyPasswordClickListener(DKAccountManagerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// 判断是否快速点击重复
		ClickGuard clickGuard = ClickGuard.getInstance();
		// Ignores taps that ClickGuard counts as rapid, so one tap sends at most one password
		// change.
		if (clickGuard.isRapidClick()) {
			return;
		}
		String prePwd = "";
		String newPwd = "";
		String checkNewPwd = "";
		prePwd = owner.prePwdEdit.getText().toString();
		newPwd = owner.newPwdEdit.getText().toString();
		checkNewPwd = owner.checkNewPwdEdit.getText().toString();
		// Emptiness is checked for old, new and confirm fields in that order before any rule
		// check.
		if (prePwd == null || prePwd.length() == 0) {
			owner.showToast("dk_pre_pwd_null");
			owner.markPrePwdWrong();
			return;
		} else {
			if (newPwd == null || newPwd.length() == 0) {
				owner.showToast("dk_new_pwd_null");
				owner.markNewPwdWrong();
				return;
			} else {
				if (checkNewPwd == null || checkNewPwd.length() == 0) {
					owner.showToast("dk_check_pwd_null");
					owner.markCheckPwdWrong();
					return;
				} else {
					// The old password must also pass owner.isValidPassword before it is sent.
					if (!owner.isValidPassword(prePwd)) {
						owner.showToast("dk_pre_pwd_error");
						owner.markPrePwdWrong();
						return;
					} else {
						owner.prePwdEdit.setBackgroundResource(owner
								.getDrawableRes("dk_edittext_selector"));
					}
					if (!owner.isValidPassword(newPwd)) {
						owner.showToast("dk_new_pwd_rule_error");
						owner.markNewPwdWrong();
						return;
					} else {
						owner.newPwdEdit.setBackgroundResource(owner
								.getDrawableRes("dk_edittext_selector"));
					}
					// A new password equal to the old one clears both new fields so the user must
					// type them again.
					if (newPwd.equals(prePwd)) {
						owner.showToast("dk_pre_new_pwd_same");
						owner.newPwdEdit.setText("");
						owner.checkNewPwdEdit.setText("");
						owner.markNewPwdWrong();
						return;
					}
					// Checked last, so a confirmation mismatch is reported only after both
					// passwords pass their rules.
					if (!newPwd.equals(checkNewPwd)) {
						owner.showToast("dk_new_pwd_check_error");
						owner.markCheckPwdWrong();
						return;
					} else {
						owner.checkNewPwdEdit
								.setBackgroundResource(owner
										.getDrawableRes("dk_edittext_selector"));
					}
				}
			}
		}
		AccountService accountServiceProvider = AccountServiceProvider
				.getInstance();
		// Sends the old and new passwords with the owner's user and session ids; the reply goes to
		// the callback, which receives this listener.
		accountServiceProvider.changePassword(owner.userId,
				prePwd, newPwd, owner.sessionId, new ModifyPasswordCallback(this));
	}
}
