package com.bridetra.platform.single.bdpass;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's account of the sign-in library: sets the library up, opens the account screens
 * (DKAccountContainerActivity, whose page the extra accountTypeExtra names) and tells the game's
 * callback who signed in ({"function_code": 7000 login or 7006 registration, "uid": ...}).
 */
public class BaiduPassManager {
	public static final String accountTypeExtra = "dk_account_type";
	public static final int accountTypeLogin = 1;
	/** Forgotten password. */
	public static final int accountTypeSecond = 2;
	/** Phone quick registration. */
	public static final int accountTypeThird = 3;
	/** Password change. */
	public static final int accountTypeRegister = 4;
	/** Registration (upgrade of a quick player). */
	public static final int accountTypeUpgrade = 5;
	/** Whether the player last played as a quick (unregistered) player, as the server says. */
	public static int ACCOUNT_TYPE_UNSET = 0;

	private static BaiduPassManager instance;
	private IDKSDKCallBack callback;

	public static synchronized BaiduPassManager getInstance() {
		if (instance == null) {
			instance = new BaiduPassManager();
		}
		return instance;
	}

	public void initApplication(Application application) {
		SapiAccountManager.getInstance().init(new SapiConfiguration.Builder(application)
				.setProductLineInfo("dksingle", DKSingleSDKSettings.SDK_APPID, DKSingleSDKSettings.SDK_APPKEY)
				.setRuntimeEnvironment(Domain.DOMAIN_ONLINE).build());
	}

	/** Answers at once who is signed in, or opens the sign-in screen. */
	public void init(Context context, IDKSDKCallBack callback) {
		this.callback = callback;
		SapiAccount session = SapiAccountManager.getInstance().getSession();
		if (session != null) {
			notifyLoginResult(context, session.uid, 7000);
		} else {
			open(context, accountTypeLogin);
		}
	}

	public void login(Context context, IDKSDKCallBack callback) {
		this.callback = callback;
		open(context, accountTypeLogin);
	}

	/** Signs the player out and opens the sign-in screen for another account. */
	public void changeAccount(Context context, IDKSDKCallBack callback) {
		this.callback = callback;
		SapiAccountManager.getInstance().logout();
		open(context, accountTypeLogin);
	}

	public void modifyPassword(Context context, IDKSDKCallBack callback) {
		this.callback = callback;
		open(context, accountTypeRegister);
	}

	public void notifyLoginResult(Context context, String uid, int code) {
		notifyResult(context, uid, null, code);
	}

	/** As notifyLoginResult, with the token that the server gave a quick-play account (7007). */
	public void notifyResult(Context context, String uid, String token, int code) {
		if (callback == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("function_code", code);
			json.put("uid", uid == null ? "" : uid);
			if (token != null) {
				json.put("token", token);
			}
		} catch (JSONException e) {
			// the keys are fixed
		}
		callback.onResponse(json.toString());
	}

	public void notifyWelcome(Context context, String uid, int code) {
		notifyLoginResult(context, uid, code);
	}

	private void open(Context context, int accountType) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.bridetra.platform.single.bdpass.DKAccountContainerActivity");
		intent.putExtra(accountTypeExtra, accountType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
