/*
 * Registers a new account: registerAccount stores the callback and credentials, then sends the
 * register request. On success it sets the remember flag, reports DK_REGISTER_SUCCESS with the new
 * user's fields and logs a registration event with the stored app id. On failure it shows a toast
 * and reports DK_REGISEER_FAILED. requestCode is passed back unchanged either way.
 */
package com.bridetra.platform.controller;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.game.DKGameSDK;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.entity.UserInfo;
import com.bridetra.platform.model.RegisterInfo;
import com.bridetra.platform.net.AccountRequests;
import com.bridetra.platform.net.AccountRequestsFactory;
import com.bridetra.platform.net.ResponseCallback;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.ToastUtil;

public class RegisterHelper {
	
	private LoginCallback listener;
	private AccountRequests requestManager;
	/**
	 * Kept in fields so the request is sent with the values taken from the RegisterInfo just
	 * before it.
	 */
	private String username;
	private String password;

	public void registerAccount(RegisterInfo registerInfo, LoginCallback loginCallback, final int requestCode) {
		listener = loginCallback;
		requestManager = AccountRequestsFactory.create();
		username = registerInfo.getUserName();
		password = registerInfo.getPassword();
		requestManager.requestRegister(new ResponseCallback() {
			@Override
			public void onSuccess(int code, Object data) {
				UserInfo userInfo = (UserInfo) data;
				// Setting the remember flag makes the next tryAutoLogin in LoginController try the
				// remembered account.
				DkPreferences.getInstance(DkPlatformManager.getInstance().getActivity()).putBoolean("dk_remember_login_state", true);
				listener.onResult(DkErrorCode.DK_REGISTER_SUCCESS, userInfo.getLoginName(), userInfo.getLoginUin(), userInfo.getBduss(), requestCode, userInfo.getRealName());
				// The app id is read under "mAppid", with the current view as context, after the
				// result has already been reported.
				String appId = DkPreferences.getInstance(DkPlatformManager.getInstance().getFunctionHandler().getCurrentView()).getString("mAppid");
				DKGameSDK.onEvent(DkPlatformManager.getInstance().getFunctionHandler().getCurrentView(), "cp_regist_statistic", appId, 1, "");
			}

			@Override
			public void onFailure(int code, int errorCode, String data) {
				// Only the toast depends on errorCode; after the chain, failure is reported for
				// every code.
				String registerfailcontent = "";
				if (errorCode == DkErrorCode.DK_NET_TIME_OUT) {
					registerfailcontent = "";
				} else if (errorCode == DkErrorCode.DK_JSON_PARSER_ERROR) {
					registerfailcontent = "";
				} else if (errorCode == DkErrorCode.DK_NET_GENER_ERROR) {
					registerfailcontent = "";
				} else if (errorCode == DkErrorCode.DK_EXIST_USER) {
					registerfailcontent = "";
				} else {
					registerfailcontent = "";
				}
				ToastUtil.show(DkPlatformManager.getInstance().getActivity(), registerfailcontent);
				listener.onResult(DkErrorCode.DK_REGISEER_FAILED, null, null, null, requestCode, null);
			}
		}, username, password);
	}
}
