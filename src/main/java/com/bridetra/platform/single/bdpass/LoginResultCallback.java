package com.bridetra.platform.single.bdpass;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.SapiResult;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Receives the results of a username/password login and maps each outcome onto the
 * AccountLoginView that created it. Every handler casts the view's mContext to
 * DKAccountContainerActivity, so the view must be hosted by that activity.
 */
class LoginResultCallback extends LoginCallback {
	final AccountLoginView accountLoginView;

	LoginResultCallback(AccountLoginView paramAccountLoginView) {
		this.accountLoginView = paramAccountLoginView;
	}

	/**
	 * Used for the captcha-required outcome: it resets the login state and the form so the user
	 * can try again.
	 */
	public void handleLoginError(LoginResult paramLoginResult) {
		((DKAccountContainerActivity) this.accountLoginView.mContext).dismissLoading();
		this.accountLoginView.setCaptchaVisible(true);
		this.accountLoginView.refreshCaptcha();
	}

	/**
	 * Reports the result code and message to statistics, then shows the server message as a toast.
	 * The form is left as it is.
	 */
	public void handleLoginFailure(LoginResult paramLoginResult) {
		StatisticsManager
				.getInstance()
				.report("statistics_login_failed",
						new StringBuilder(String.valueOf(paramLoginResult
								.getResultCode())).toString(),
						paramLoginResult.getResultMsg(), 1);
		((DKAccountContainerActivity) this.accountLoginView.mContext).dismissLoading();
		ToastUtil.showToast(this.accountLoginView.mContext, paramLoginResult.getResultMsg(), 1);
	}

	public void handleLoginSuccess(LoginResult paramLoginResult) {
		String str1 = "";
		// The flag is cleared before the result code is checked, so a non-zero code also ends the
		// in-progress state. onFinish then skips its dialog dismissal.
		this.accountLoginView.initialized = false;
		if (paramLoginResult.getResultCode() != 0)
			return;

		AccountLoginView localAccountLoginView = this.accountLoginView;
		localAccountLoginView.username = accountLoginView.accountInput
				.getEditableText().toString();

		// A zero result code without a session counts as a failure and only shows the message.
		if (SapiAccountManager.getInstance().getSession() == null)
			ToastUtil.showToast(this.accountLoginView.mContext,
					paramLoginResult.getResultMsg(), 1);
		else {
			StatisticsManager.getInstance().report("statistics_login_successed", "", "",
					1);

			// Saved login names are kept as a comma-separated list with the latest name last.
			String usernameInputStr = accountLoginView.accountInput.getText()
					.toString();
			String localObject1 = PreferenceStore
					.getInstance(this.accountLoginView.mContext).getString(
							"dk_save_login_username").trim();
			// The null check runs after equals(), so a null preference value would already have
			// thrown during trim().
			if ((localObject1.equals("")) || (localObject1 == null)) {
				PreferenceStore.getInstance(this.accountLoginView.mContext).putString(
						"dk_save_login_username", usernameInputStr);
			} else {
				String[] arrayOfString1 = ((String) localObject1).split(",");
				// With one or two stored names, any copy of the current name is dropped and the
				// current name is appended last, followed by a trailing comma. For example, "a,b"
				// with a login as "a" becomes "b,a,".
				if ((arrayOfString1.length > 0) && (arrayOfString1.length < 3)) {
					for (String str2 : arrayOfString1) {
						if (str2.equals(usernameInputStr)) {
							str1 = new StringBuilder(String.valueOf(str1))
									.toString();
						} else {
							str1 = new StringBuilder(
									String.valueOf(str1)).append(str2)
									.toString();
							str1 = new StringBuilder(String.valueOf(str1))
									.append(",").toString();
						}
					}
					str1 = new StringBuilder(String.valueOf(str1)).append(
							usernameInputStr).toString();
					str1 = new StringBuilder(String.valueOf(str1)).append(
							",").toString();
					PreferenceStore.getInstance(this.accountLoginView.mContext).putString(
							"dk_save_login_username", str1);
				} else if (arrayOfString1.length >= 3) {
					ArrayList<String> localArrayList = new ArrayList<String>();

					for (String str4 : arrayOfString1) {
						localArrayList.add(str4);
					}
					// After a remove the loop index still advances, so a duplicate that directly
					// follows a match is not removed.
					for (int i = 0; i < localArrayList.size(); ++i) {
						if (((String) localArrayList.get(i))
								.equals(usernameInputStr)) {
							localArrayList.remove(i);
						}
					}
					// The oldest name is dropped only when the current name was not in the list,
					// so at most three names are kept. For example, "a,b,c" with a login as "d"
					// becomes "b,c,d", with no trailing comma.
					if (localArrayList.size() == 3)
						localArrayList.remove(0);

					String str3 = "";
					Iterator itor = localArrayList.iterator();
					while (itor.hasNext()) {
						String str4 = (String) itor.next();
						str3 = new StringBuilder(String.valueOf(str3))
								.append(str4).toString();
						str3 = new StringBuilder(String.valueOf(str3))
								.append(",").toString();
					}
					str3 = new StringBuilder(String.valueOf(str3)).append(
							usernameInputStr).toString();
					PreferenceStore.getInstance(this.accountLoginView.mContext).putString(
							"dk_save_login_username", str3);
				}
			}
			// This runs on every successful login, whichever branch stored the name list above.
			PreferenceStore.getInstance(this.accountLoginView.mContext).putString("share_quick_playing",
					"");
			((DKAccountContainerActivity) this.accountLoginView.mContext)
					.dismissLoading();
			((DKAccountContainerActivity) this.accountLoginView.mContext)
					.getViewManager().getViewStack().clear();

			((DKAccountContainerActivity) this.accountLoginView.mContext)
					.getViewManager().getActivity().finish();
			// Called last, after the login manager has been told and the view has been closed. The
			// session uid was checked as non-null above.
			BaiduPassManager
					.getInstance()
					.notifyLoginResult(
							this.accountLoginView.mContext,
							SapiAccountManager.getInstance().getSession().uid,
							7000);
		}
	}

	public void onCaptchaRequired(SapiResult paramSapiResult) {
		handleLoginError((LoginResult) paramSapiResult);
	}

	public void onFailure(SapiResult paramSapiResult) {
		handleLoginFailure((LoginResult) paramSapiResult);
	}

	/**
	 * This dismisses the dialog only while initialized is still set, which means
	 * handleLoginSuccess has not run for this attempt.
	 */
	public void onFinish() {
		if (this.accountLoginView.initialized)
			((DKAccountContainerActivity) this.accountLoginView.mContext)
					.dismissLoading();

	}

	public void onLoginTypeConflict(LoginResult paramLoginResult) {
		((DKAccountContainerActivity) this.accountLoginView.mContext)
				.dismissLoading();
	}

	/**
	 * The server asked for an extra step. The form is hidden and the sapi_webview is shown, and it
	 * loads action.actionUrl to finish the login.
	 */
	public void onProxyActionRequired(LoginResult paramLoginResult) {

		((DKAccountContainerActivity) this.accountLoginView.mContext)
				.dismissLoading();
		ToastUtil.showToast(this.accountLoginView.mContext,
				paramLoginResult.getResultMsg(), 1);

		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append(" ");
		localStringBuilder.append(paramLoginResult.action.actionTitle);
		this.accountLoginView.titleText
				.setText(localStringBuilder.toString());

		SapiWebView localSapiWebView = (SapiWebView) this.accountLoginView
				.findViewById(ResourceUtil.getId(this.accountLoginView.mContext,
						"sapi_webview"));
		SapiWebViewHelper.setupWebView(this.accountLoginView.mContext, localSapiWebView);
		localSapiWebView.setVisibility(0);
		// A value of 4 is View.INVISIBLE, so the form keeps its layout space. The value 0 on the
		// line above is View.VISIBLE.
		this.accountLoginView.loginBody.setVisibility(4);
		SapiCallback localSapiCallback = new SapiCallback<LoginResult>() {
			public void onFailure(SapiResult result) {
				onProxyLoginFailure((LoginResult) result);
			}

			public void onFinish() {
			}

			// Unlike handleLoginFailure, this closes the whole login view instead of returning to
			// the form.
			public void onProxyLoginFailure(LoginResult paramAnonymousLoginResult) {
				StatisticsManager
						.getInstance()
						.report("statistics_login_failed",
								new StringBuilder(String
										.valueOf(paramAnonymousLoginResult
												.getResultCode())).toString(),
								paramAnonymousLoginResult.getResultMsg(), 1);
				((DKAccountContainerActivity) LoginResultCallback.this.accountLoginView.mContext)
						.getViewManager().getActivity().finish();
				ToastUtil.showToast(LoginResultCallback.this.accountLoginView.mContext,
						paramAnonymousLoginResult.getResultMsg(), 1);
			}

			// Unlike handleLoginSuccess, this path does not update the saved login names or the
			// share_quick_playing preference.
			public void onProxyLoginSuccess(
					LoginResult paramAnonymousLoginResult) {
				StatisticsManager.getInstance().report("statistics_login_successed", "",
						"", 1);
				((DKAccountContainerActivity) LoginResultCallback.this.accountLoginView.mContext)
						.getViewManager().getViewStack().clear();

				((DKAccountContainerActivity) LoginResultCallback.this.accountLoginView.mContext)
						.getViewManager().getActivity().finish();

				BaiduPassManager
						.getInstance()
						.notifyLoginResult(
								LoginResultCallback.this.accountLoginView.mContext,
								SapiAccountManager.getInstance().getSession().uid,
								7000);
			}

			public void onStart() {
			}

			public void onSuccess(SapiResult paramLoginResult) {
				onProxyLoginSuccess((LoginResult) paramLoginResult);
			}

		};

		localSapiWebView
				.loadLoginProxy(localSapiCallback, paramLoginResult.action.actionUrl);
	}

	public void onStart() {
	}

	public void onSuccess(SapiResult paramLoginResult) {
		handleLoginSuccess((LoginResult) paramLoginResult);
	}
}
