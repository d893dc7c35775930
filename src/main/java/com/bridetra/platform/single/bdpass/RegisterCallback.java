/*
 * Receives the quick-registration result for a RegView. A captcha request dismisses the loading
 * dialog and reloads the captcha on the form, a taken username offers the server's suggestions,
 * and other failures show the result message. On success it logs straight in with the same form
 * values through an AutoLoginCallback, which takes over from there.
 */
package com.bridetra.platform.single.bdpass;

import android.util.Log;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.QuickUserRegResult;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.ToastUtil;

class RegisterCallback extends QuickUserRegCallback {
	/**
	 * Gives every handler the form's context, fields and upgradeMode; AutoLoginCallback also
	 * reaches the form through this field.
	 */
	final RegView regView;
	RegisterCallback(RegView regView) {
		this.regView = regView;
	}
	@Override
	public void onStart() {

	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onFailure(QuickUserRegResult response) {
		onRegisterFailure(response);
	}

	@Override
	public void onCaptchaRequired(QuickUserRegResult response) {
		onCaptchaInvalid(response);
	}

	@Override
	public void onSuccess(QuickUserRegResult response) {
		onRegisterSuccess(response);
	}

	public void onCaptchaInvalid(QuickUserRegResult response) {
		((DKAccountContainerActivity) regView.mContext).dismissLoading();
		regView.reloadCaptcha();
	}

	public void onRegisterSuccess(QuickUserRegResult response) {
		if (regView.upgradeMode) {
			((DKAccountContainerActivity) regView.mContext).showLoading("账号升级成功，登录中...");
			StatisticsManager.getInstance().onEvent("statistics_quick_play_update_success\t", "", "", 1);
		} else {
			((DKAccountContainerActivity) regView.mContext).showLoading("用户注册成功，登录中...");
			StatisticsManager.getInstance().onEvent("statistics_register_successed", "", "", 1);
		}
        // The credentials are read again from the form fields, not taken from the registration
        // result.
        LoginDTO dto = new LoginDTO();
        if (regView.usernameEdit.getText() != null) {
            dto.account = regView.usernameEdit.getText().toString();
        }
        
        if (regView.passwordEdit.getText() != null) {
            dto.password = regView.passwordEdit.getText().toString();
        }
        //注册成功了就直接登录
        SapiAccountManager.getInstance().logout();
        // Any existing session is logged out first, and the login result then goes to
        // AutoLoginCallback.
        SapiAccountManager
		.getInstance()
		.getAccountService()
		.login(new AutoLoginCallback(this), dto);
	}

	@Override
	public void onUsernameExist(QuickUserRegResult response) {
		((DKAccountContainerActivity) regView.mContext).dismissLoading();
		
		// Picking a suggestion writes it into the username field, which also fires the form's text
		// watcher and refreshes its buttons.
		if (response.sugUsernameList.size() > 0) {
			ExitDialogHelper.showAdviceAccountDialog(regView.mContext, response.sugUsernameList,
					new AccountHelper.AccountCallback() {
						@Override
						public void onSelected(String username) {
							regView.usernameEdit.setText(username);
						}
					});
		} else {
			ToastUtil.showToast(regView.mContext, response.getResultMsg(), Toast.LENGTH_SHORT);
		}
	}

	public void onRegisterFailure(QuickUserRegResult response) {
		((DKAccountContainerActivity) regView.mContext).dismissLoading();

		ToastUtil.showToast(regView.mContext, response.getResultMsg(), Toast.LENGTH_SHORT);
		// Writes the same result message to the debug log under the tag resultMsg.
		Log.d("resultMsg", response.getResultMsg());
	}

}
