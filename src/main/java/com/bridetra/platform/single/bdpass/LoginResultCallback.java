/*
 * Receives the results of a SAPI account login started from AccountLoginView and turns each
 * outcome into UI changes and bookkeeping. Failures report a statistics event and show the server
 * message as a toast. Captcha requests reveal and refresh the captcha. A successful login with a
 * live session updates the saved user-name list, closes the container and hands the session uid to
 * BaiduPassManager. When the server asks for a proxy action, the login form is swapped for a SAPI
 * web view whose own callback repeats the success and failure handling.
 */
package com.bridetra.platform.single.bdpass;

import android.view.View;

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
 * The handlers cast accountLoginView.mContext to DKAccountContainerActivity, so the login view
 * must have been built with that activity as its context.
 */
class LoginResultCallback extends LoginCallback {
	final AccountLoginView accountLoginView;

	LoginResultCallback(AccountLoginView accountLoginView) {
		this.accountLoginView = accountLoginView;
	}

	/**
	 * Called for a captcha request: the captcha row is made visible and a fresh image is fetched
	 * so the user can retry with it.
	 */
	public void handleLoginError(LoginResult loginResult) {
		((DKAccountContainerActivity) this.accountLoginView.mContext).dismissLoading();
		this.accountLoginView.setCaptchaVisible(true);
		this.accountLoginView.refreshCaptcha();
	}

	/**
	 * The result code is reported as its decimal string together with the server message, and that
	 * same message is then shown as a toast.
	 */
	public void handleLoginFailure(LoginResult loginResult) {
		StatisticsManager
				.getInstance()
				.report("statistics_login_failed",
						new StringBuilder(String.valueOf(loginResult
								.getResultCode())).toString(),
						loginResult.getResultMsg(), 1);
		((DKAccountContainerActivity) this.accountLoginView.mContext).dismissLoading();
		ToastUtil.showToast(this.accountLoginView.mContext, loginResult.getResultMsg(), 1);
	}

	public void handleLoginSuccess(LoginResult loginResult) {
		// Built up only in the branch that finds one or two stored names.
		String newNames = "";
		// Clearing the flag makes onFinish skip its dismissLoading call for this attempt, even
		// when the code below returns early.
		this.accountLoginView.initialized = false;
		// Only result code 0 counts as success; any other code returns with no further UI change.
		if (loginResult.getResultCode() != 0)
			return;

		this.accountLoginView.username = accountLoginView.accountInput
				.getEditableText().toString();

		// Without a stored session, only the server message is shown and no name is saved.
		if (SapiAccountManager.getInstance().getSession() == null)
			ToastUtil.showToast(this.accountLoginView.mContext,
					loginResult.getResultMsg(), 1);
		else {
			StatisticsManager.getInstance().report("statistics_login_successed", "", "",
					1);

			// Saved login names are kept as a comma-separated list with the latest name last.
			String usernameInputStr = accountLoginView.accountInput.getText()
					.toString();
			String storedNames = PreferenceStore
					.getInstance(this.accountLoginView.mContext).getString(
							"dk_save_login_username").trim();
			// An empty store takes the new name as the whole list.
			if ((storedNames.equals("")) || (storedNames == null)) {
				PreferenceStore.getInstance(this.accountLoginView.mContext).putString(
						"dk_save_login_username", usernameInputStr);
			} else {
				// split drops trailing empty strings, so a stored value ending in a comma, such as
				// "b,a,", yields just two names.
				String[] storedNameArray = storedNames.split(",");
				// With one or two stored names, the current name is removed wherever it appears
				// and is appended at the end with a trailing comma: "b,a," with input "b" gives
				// "a,b,", and with input "c" gives "b,a,c,".
				if ((storedNameArray.length > 0) && (storedNameArray.length < 3)) {
					for (String name : storedNameArray) {
						if (name.equals(usernameInputStr)) {
							newNames = new StringBuilder(String.valueOf(newNames))
									.toString();
						} else {
							newNames = new StringBuilder(
									String.valueOf(newNames)).append(name)
									.toString();
							newNames = new StringBuilder(String.valueOf(newNames))
									.append(",").toString();
						}
					}
					newNames = new StringBuilder(String.valueOf(newNames)).append(
							usernameInputStr).toString();
					newNames = new StringBuilder(String.valueOf(newNames)).append(
							",").toString();
					PreferenceStore.getInstance(this.accountLoginView.mContext).putString(
							"dk_save_login_username", newNames);
				} else if (storedNameArray.length >= 3) {
					// With three or more names, the current name is dropped; if three others still
					// remain, the first (oldest) is dropped too, and the current name is appended
					// last with no trailing comma: "b,a,c" with input "d" gives "a,c,d", and with
					// input "a" gives "b,c,a".
					ArrayList<String> nameList = new ArrayList<String>();

					for (String name : storedNameArray) {
						nameList.add(name);
					}
					for (int i = 0; i < nameList.size(); ++i) {
						if (nameList.get(i)
								.equals(usernameInputStr)) {
							nameList.remove(i);
						}
					}
					if (nameList.size() == 3)
						nameList.remove(0);

					String keptNames = "";
					Iterator<String> itor = nameList.iterator();
					while (itor.hasNext()) {
						String name = itor.next();
						keptNames = new StringBuilder(String.valueOf(keptNames))
								.append(name).toString();
						keptNames = new StringBuilder(String.valueOf(keptNames))
								.append(",").toString();
					}
					keptNames = new StringBuilder(String.valueOf(keptNames)).append(
							usernameInputStr).toString();
					PreferenceStore.getInstance(this.accountLoginView.mContext).putString(
							"dk_save_login_username", keptNames);
				}
			}
			// Cleared on every successful login that has a session.
			PreferenceStore.getInstance(this.accountLoginView.mContext).putString("share_quick_playing",
					"");
			((DKAccountContainerActivity) this.accountLoginView.mContext)
					.dismissLoading();
			((DKAccountContainerActivity) this.accountLoginView.mContext)
					.getViewManager().getViewStack().clear();

			((DKAccountContainerActivity) this.accountLoginView.mContext)
					.getViewManager().getActivity().finish();
			// The uid of the session checked above is passed on only after the container's view
			// stack is cleared and its activity finished.
			BaiduPassManager
					.getInstance()
					.notifyLoginResult(
							this.accountLoginView.mContext,
							SapiAccountManager.getInstance().getSession().uid,
							7000);
		}
	}

	/**
	 * SAPI delivers a SapiResult; the cast relies on it being a LoginResult.
	 */
	public void onCaptchaRequired(SapiResult result) {
		handleLoginError((LoginResult) result);
	}

	public void onFailure(SapiResult result) {
		handleLoginFailure((LoginResult) result);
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

	/**
	 * A login-type conflict only removes the loading dialog; the form stays as it is.
	 */
	public void onLoginTypeConflict(LoginResult loginResult) {
		((DKAccountContainerActivity) this.accountLoginView.mContext)
				.dismissLoading();
	}

	/**
	 * The server wants the login finished in a web page: the action title, with a leading space,
	 * becomes the view title, the form is hidden and the SAPI web view is shown, and a separate
	 * callback handles the outcome.
	 */
	public void onProxyActionRequired(LoginResult loginResult) {

		((DKAccountContainerActivity) this.accountLoginView.mContext)
				.dismissLoading();
		ToastUtil.showToast(this.accountLoginView.mContext,
				loginResult.getResultMsg(), 1);

		StringBuilder titleBuilder = new StringBuilder();
		titleBuilder.append(" ");
		titleBuilder.append(loginResult.action.actionTitle);
		this.accountLoginView.titleText
				.setText(titleBuilder.toString());

		SapiWebView webView = (SapiWebView) this.accountLoginView
				.findViewById(ResourceUtil.getId(this.accountLoginView.mContext,
						"sapi_webview"));
		SapiWebViewHelper.setupWebView(this.accountLoginView.mContext, webView);
		webView.setVisibility(View.VISIBLE);
		// INVISIBLE, so the form keeps its layout space.
		this.accountLoginView.loginBody.setVisibility(View.INVISIBLE);
		// Its onStart and onFinish do nothing. Failure reports and finishes the container
		// activity; success also clears the view stack first and then notifies BaiduPassManager
		// with the session uid.
		SapiCallback proxyCallback = new SapiCallback<LoginResult>() {
			public void onFailure(SapiResult result) {
				onProxyLoginFailure((LoginResult) result);
			}

			public void onFinish() {
			}

			public void onProxyLoginFailure(LoginResult loginResult) {
				StatisticsManager
						.getInstance()
						.report("statistics_login_failed",
								new StringBuilder(String
										.valueOf(loginResult
												.getResultCode())).toString(),
								loginResult.getResultMsg(), 1);
				((DKAccountContainerActivity) LoginResultCallback.this.accountLoginView.mContext)
						.getViewManager().getActivity().finish();
				ToastUtil.showToast(LoginResultCallback.this.accountLoginView.mContext,
						loginResult.getResultMsg(), 1);
			}

			public void onProxyLoginSuccess(
					LoginResult loginResult) {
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

			public void onSuccess(SapiResult loginResult) {
				onProxyLoginSuccess((LoginResult) loginResult);
			}

		};

		// The proxy page is loaded from the URL carried in the login result's action.
		webView
				.loadLoginProxy(proxyCallback, loginResult.action.actionUrl);
	}

	public void onStart() {
	}

	/**
	 * Success is routed through handleLoginSuccess, which also checks the result code.
	 */
	public void onSuccess(SapiResult loginResult) {
		handleLoginSuccess((LoginResult) loginResult);
	}
}
