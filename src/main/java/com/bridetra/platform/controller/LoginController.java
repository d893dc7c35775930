/*
 * Logs the user into the platform account by one of three routes: an explicit LoginRequest, a
 * silent login from the account cached on the device, or a fallback to the login view. startLogin
 * picks the route from session validity and the two LoginCache slots. Cached credentials show the
 * auto-login view, wait two seconds on the shared Handler, then call the server with
 * postLoginCallback. Missing or incomplete data goes through tryAutoLogin, which uses the
 * remembered account or opens the plain login view. Results reach the LoginCallback held in
 * listener, so startLogin or loginFromRequest must store it before any response arrives.
 */
package com.bridetra.platform.controller;

import com.bridetra.platform.DkErrorCode;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.DkProtocolConfig;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.LoginResultCallback;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.model.SavedAccount;
import com.bridetra.platform.entity.UserInfo;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.session.DkSessionManager;
import com.bridetra.platform.listener.LoginListener;
import com.bridetra.platform.response.LoginResponse;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.util.DeviceInfo;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.model.AutoLoginInfo;
import com.bridetra.platform.model.LoginRequest;
import com.bridetra.platform.net.AccountRequests;
import com.bridetra.platform.net.AccountRequestsFactory;
import com.bridetra.platform.net.ResponseCallback;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.DkResources;
import com.bridetra.platform.util.LoginCache;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.AutoLoginView;

public class LoginController implements LoginListener{

	/**
	 * Parsed from the cached account's string type, with a null string giving 1. getLoginType
	 * returns it, and the delayed runnable in the second startLogin branch reads it.
	 */
	private int loginType;
	/**
	 * Set by loginFromRequest and startLogin; every success or failure path in this class that
	 * reports a result goes through it.
	 */
	private LoginCallback listener;
	/**
	 * Filled from the cached account by startLogin. getUserName returns it, and the device-login
	 * success handlers report it as the login name.
	 */
	private String userName = "";
	/**
	 * Created in loginFromRequest and startLogin; loginWithAccount uses it, so it needs one of
	 * those to have run first.
	 */
	private AccountRequests requestManager;
	private boolean loginInProgress = false;
	/**
	 * postDelayed runs its tasks on the Looper of the thread that built this controller; it is
	 * used only for the two-second auto-login delay.
	 */
	private Handler handler = new Handler();
	private String cachedSessionId = null;
	private String cachedSessionKey = null;
	/**
	 * Each delayed auto-login runnable checks this when its timer fires: false makes it skip the
	 * login and reset the flag to true, so one cancel skips exactly one pending login.
	 */
	public static boolean autoLoginEnabled = true;
	private boolean canAutoLogin = true;
	private int retryCount = 0;
	private boolean showLoginView = true;
	private boolean allowRelogin = true;
	private boolean loggedIn = false;
	private int lastErrorCode = -1;

	/**
	 * Stores the callback and a fresh request manager, then branches on isAutoLogin. The auto case
	 * sends the auto credentials with session key, id and real name through the device login;
	 * otherwise a plain username/password login runs.
	 */
	public void loginFromRequest(LoginRequest loginRequest, LoginCallback loginCallback, int requestCode) {
		requestManager = AccountRequestsFactory.create();
		listener = loginCallback;
		
		String autoUserName = loginRequest.getAutoUserName();
		String autoPassword = loginRequest.getAutoPassword();
		String userName = loginRequest.getUserName();
		String password = loginRequest.getPassword();
		boolean isAutoLogin = loginRequest.isAutoLogin();
		int loginType = loginRequest.getLoginType();
		String sessionKey = loginRequest.getSessionKey();
		String sessionId = loginRequest.getSessionId();
		String realname = loginRequest.getRealName();
		String account = loginRequest.getAccount();
		
		if (isAutoLogin) {
			loginAndNotify(autoUserName, autoPassword, loginType, sessionKey, sessionId, requestCode, realname);
		} else {
			loginWithAccount(userName, password, loginType, requestCode);
		}
	}

	/**
	 * Sends the credentials with four empty extra arguments. On success the returned UserInfo
	 * fields go to the callback as DK_LOGIN_SUCCESS, with requestCode passed back unchanged.
	 */
	public void loginWithAccount(String username, String password, final int loginType, final int requestCode) {
		requestManager.requestLogin(new ResponseCallback() {
			@Override
			public void onSuccess(int code, Object data) {
				UserInfo userInfo = (UserInfo) data;
				String loginName = userInfo.getLoginName();
				String bduss = userInfo.getBduss();
				String loginuin = userInfo.getLoginUin();
				String realname = userInfo.getRealName();
				listener.onResult(DkErrorCode.DK_LOGIN_SUCCESS, loginName, loginuin, bduss, requestCode, realname);
			}

			@Override
			public void onFailure(int code, int errorCode, String data) {
				// Clearing the remember flag makes the next tryAutoLogin skip the remembered
				// account and open the login view.
				DkPreferences.getInstance(DkPlatformManager.getInstance().getActivity()).putBoolean("dk_remember_login_state", false);
				// Only the toast depends on errorCode; after the switch, DK_LOGIN_FAILED is
				// reported for every code.
				switch (errorCode) {
				case DkErrorCode.DK_NET_TIME_OUT:
				case DkErrorCode.DK_NET_DATA_ERROR:
				case DkErrorCode.DK_NET_GENER_ERROR:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					break;
				case DkErrorCode.DK_BADPWD:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					break;
				case DkErrorCode.DK_USER_NOT_EXIST:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					break;
				default:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					break;
				}
				listener.onResult(DkErrorCode.DK_LOGIN_FAILED, null, null, null, requestCode, null);
			}
		}, username, password,loginType, "", "", "" ,"");
	}

	/**
	 * On success the login name comes from userName on the platform manager's controller, not from
	 * the response. The last callback argument carries the mobile number where the other paths
	 * pass the real name.
	 */
	public void loginAndNotify(String username, String password, int loginType, String sessionKey, String sessionId, final int requestCode, String realname) {
		AccountRequestsFactory.create().requestLoginWithDevice(new ResponseCallback() {
			@Override
			public void onSuccess(int code, Object data) {
				LoginResponse loginResponse = (LoginResponse) data;
				String bduss = loginResponse.getBduss();
				String usercenteruid = loginResponse.getUserCenterUid();
				String loginName =  DkPlatformManager.getInstance().getFunctionHandler().getLoginController().getUserName();
				String mobile = loginResponse.getMobile();
				listener.onResult(DkErrorCode.DK_LOGIN_SUCCESS, loginName, usercenteruid, bduss, requestCode, mobile);
			}

			@Override
			public void onFailure(int code, int errorCode, String data) {
				// The three network errors and any unknown code become DK_LOGIN_FAILED.
				// DK_NEEDLOGIN is passed through unchanged so the caller can tell a lapsed login
				// apart; in the default case the result is reported before the toast.
				switch (errorCode) {
				case DkErrorCode.DK_NET_TIME_OUT:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					listener.onResult(DkErrorCode.DK_LOGIN_FAILED, null, null, null, requestCode, null);
					break;
				case DkErrorCode.DK_NET_DATA_ERROR:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					listener.onResult(DkErrorCode.DK_LOGIN_FAILED, null, null, null, requestCode, null);
					break;
				case DkErrorCode.DK_NET_GENER_ERROR:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					listener.onResult(DkErrorCode.DK_LOGIN_FAILED, null, null, null, requestCode, null);
					break;
				case DkErrorCode.DK_NEEDLOGIN:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), DkPlatformManager.getInstance().getActivity().getString(DkResources.getStringId(DkPlatformManager.getInstance().getActivity(), "dk_need_relogin")));
					listener.onResult(DkErrorCode.DK_NEEDLOGIN, null, null, null, requestCode, null);
					break;
				default:
					listener.onResult(DkErrorCode.DK_LOGIN_FAILED, null, null, null, requestCode, null);
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), DkPlatformManager.getInstance().getActivity().getString(DkResources.getStringId(DkPlatformManager.getInstance().getActivity(), "dk_net_error")));
					break;
				}
			}
		}, username, password, loginType, sessionKey, sessionId, realname);
	}

	/**
	 * Sends the same device login as loginAndNotify; the delayed runnable in tryAutoLogin uses it.
	 * On success it finishes the current view, calls logoutAndDestroy, then reports with
	 * requestCode 0 whatever was passed in. Failure reports nothing to the listener.
	 */
	public void loginAndReturnToLogin(String username, String password, int loginType, String sessionKey, String sessionId, final int requestCode, String realname) {
		AccountRequestsFactory.create().requestLoginWithDevice(new ResponseCallback() {
			@Override
			public void onSuccess(int code, Object data) {
				LoginResponse loginResponse = (LoginResponse) data;
				String bduss = loginResponse.getBduss();
				String usercenteruid = loginResponse.getUserCenterUid();
				String loginName =DkPlatformManager.getInstance().getFunctionHandler().getLoginController().getUserName();
				DkPlatformManager.getInstance().getFunctionHandler().getCurrentView().finish();
				DkPlatformManager.getInstance().getFunctionHandler().logoutAndDestroy();
				String mobile = loginResponse.getMobile();
				listener.onResult(DkErrorCode.DK_LOGIN_SUCCESS, loginName, usercenteruid, bduss, 0, mobile);
			}

			@Override
			public void onFailure(int code, int errorCode, String data) {
				// Every branch dismisses the current view and reopens VT_BDUserLoginView, so after
				// a failed silent login the user is left to log in by hand; only the toast text
				// differs.
				switch (errorCode) {
				case DkErrorCode.DK_NET_TIME_OUT:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					DkPlatformManager.getInstance().getFunctionHandler().getCurrentView().dismiss();
					DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView,null);
					break;
				case DkErrorCode.DK_NET_DATA_ERROR:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					DkPlatformManager.getInstance().getFunctionHandler().getCurrentView().dismiss();
					DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView,null);
					break;
				case DkErrorCode.DK_NET_GENER_ERROR:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), "");
					DkPlatformManager.getInstance().getFunctionHandler().getCurrentView().dismiss();
					DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView,null);
					break;
				case DkErrorCode.DK_NEEDLOGIN:
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), DkPlatformManager.getInstance().getActivity().getString(DkResources.getStringId(DkPlatformManager.getInstance().getActivity(), "dk_need_relogin")));
					DkPlatformManager.getInstance().getFunctionHandler().getCurrentView().dismiss();
					DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView,null);
					break;
				default:
					DkPlatformManager.getInstance().getFunctionHandler().getCurrentView().dismiss();
					DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView,null);
					ToastUtil.show(DkPlatformManager.getInstance().getActivity(), DkPlatformManager.getInstance().getActivity().getString(DkResources.getStringId(DkPlatformManager.getInstance().getActivity(), "dk_net_error")));
					break;
				}
			}
		}, username, password, loginType, sessionKey, sessionId, realname);
	}

	/**
	 * Runs when no cached session can be used. It resets loginInProgress and reads the remember
	 * flag. A pending changePassword flag first resets the last user name to the saved account's
	 * name. If the flag is set, the remembered account is either logged in after a delay or the
	 * login view opens; otherwise the login view opens at once.
	 */
	public void tryAutoLogin() {
		loginInProgress = false;
		rememberLoginState = DkPreferences.getInstance(DkPlatformManager.getInstance().getActivity()).getBoolean("dk_remember_login_state");
		if (DkPreferences.getInstance(DkPlatformManager.getInstance().getActivity()).getBoolean("changePassword") && DkPlatformManager.getInstance().getFunctionHandler().getLoginController().getLastAccount() != null) {
			String ferstUserName = DkPlatformManager.getInstance().getFunctionHandler().getLoginController().getLastAccount().getAccountName();
			DkPlatformManager.getInstance().getFunctionHandler().getLoginController().setLastUserName(ferstUserName);
		}
		// Cleared on every call, so a changePassword flag resets the name at most once.
		DkPreferences.getInstance(DkPlatformManager.getInstance().getActivity()).putBoolean("changePassword", false);
		if (rememberLoginState) {
			autoLoginEnabled = true;
			String lastUserName = DkPlatformManager.getInstance().getFunctionHandler().getLoginController().getLastUserName();
			// findAccount checks only the single account in LoginCache slot 2, so a last user name
			// that differs from it gives null.
			final AccountInfo secondLoginLastAccount = DkPlatformManager.getInstance().getFunctionHandler().getLoginController().findAccount(lastUserName);
			
			if (secondLoginLastAccount != null) {
				final String username = secondLoginLastAccount.getUserName();
				final String password = secondLoginLastAccount.getPassword();
				final int loginType = secondLoginLastAccount.getLoginType();
				final String sessionKey = secondLoginLastAccount.getSessionKey();
				final String sessionId = secondLoginLastAccount.getSessionId();
				final String realname = secondLoginLastAccount.getRealName();
				String accessToken = secondLoginLastAccount.getAccessToken();
				// Type 2 needs an access token, which getLastAccount copies from the saved token.
				// When it is null, the user must log in manually and the last user name is set
				// back to the saved account's name.
				if (loginType == 2 && accessToken == null) {
					DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView, null);
					if (DkPlatformManager.getInstance().getFunctionHandler().getLoginController().getLastAccount() != null) {
						String userName = DkPlatformManager.getInstance().getFunctionHandler().getLoginController().getLastAccount().getAccountName();
						DkPlatformManager.getInstance().getFunctionHandler().getLoginController().setLastUserName(userName);
					}
				} else if (username == null || password == null) {
					DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView, null);
				} else {
					// The view shows the controller's userName and loginType as last set by
					// startLogin, not the fields of the account found here.
					AutoLoginInfo autoLoginInfo = new AutoLoginInfo();
					String userName = DkPlatformManager.getInstance().getFunctionHandler().getLoginController().getUserName();
					int lastLoginType = DkPlatformManager.getInstance().getFunctionHandler().getLoginController().getLoginType();
					autoLoginInfo.setUsername(userName);
					autoLoginInfo.setLoginType(lastLoginType);
					DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_AuToLoginView, autoLoginInfo);
					// The 2000 ms delay keeps the auto-login view on screen and leaves a window in
					// which clearing autoLoginEnabled cancels this login.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The button is disabled before the flag check, so it stays disabled
							// even when the run is skipped.
							setLoginButtonEnabled(false);
							// skip this run once if auto-login was switched off during the delay
							if(!autoLoginEnabled){
								autoLoginEnabled = true;
							} else {
								loginAndReturnToLogin(username, password, loginType, sessionKey, sessionId,0, realname);
							}
						}
					}, 2000);
				}
			} else if (secondLoginLastAccount == null) {
				// Clearing the remember flag when no account matches sends the next call straight
				// to the else branch and the login view.
				DkPreferences.getInstance(DkPlatformManager.getInstance().getActivity()).putBoolean("dk_remember_login_state", false);				
				DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView, null);
			}
		} else {
			DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView, null);
		}
	} 

	/**
	 * Called first by each delayed auto-login runnable; it acts on the static loginButton of
	 * AutoLoginView, not on a field of this controller.
	 */
	public void setLoginButtonEnabled(boolean isEnabled){
		AutoLoginView.loginButton.setEnabled(isEnabled);
	}
	
	/**
	 * The LoginListener callbacks do nothing; login results travel through ResponseCallback and
	 * listener instead.
	 */
	@Override
	public void onLoginStatus(LoginStatus status, int sessionType) {}

	@Override
	public void onLoginResponse(int session, ResponseData response, int request) {}

	@Override
	public void onProgress(long current, long total, int request) {}

	@Override
	public void onLoginError(int status, int sessionType, int request, String message) {}
	
	
	/**
	 * Works only when a platform session is valid; otherwise it goes to tryAutoLogin. Slot 2 of
	 * LoginCache is tried before slot 1. From slot 2, type 2 goes to token login; from slot 1,
	 * types 2 and 3 open the login view. A complete account shows the auto-login view and logs in
	 * after two seconds; any missing piece falls back to tryAutoLogin.
	 */
	public void startLogin(LoginCallback loginCallback) {
		listener = loginCallback;
		requestManager = AccountRequestsFactory.create();
		Activity activity = DkPlatformManager.getInstance().getActivity();
		boolean isSessionValid = DkSessionManager.getInstance().isSessionValid();
		if (isSessionValid) {
			boolean hasSavedAccount = LoginCache.hasUserInfo2();
			if (hasSavedAccount) {
				final SavedAccount savedAccount = LoginCache.loadUserInfo2();
				if (savedAccount != null) {
					String identityToken = savedAccount.getIdentityToken();
					String bduss = savedAccount.getBduss();
					String token = savedAccount.getToken();
					String loginUin = savedAccount.getLoginUin();
					userName = savedAccount.getUserName();
					String savedLoginType = savedAccount.getLoginType();
					String sessionKey = savedAccount.getSessionKey();
					// A null type string counts as type 1, e.g. null → 1 and "2" → 2 (token
					// login).
					loginType = savedLoginType == null ? 1 : Integer.parseInt(savedLoginType);
					if (loginType == 2) {
						loginWithSavedToken();
						return;
					}
					// All six fields must be present; any null hands over to tryAutoLogin, whose
					// result depends on the remember flag.
					if (identityToken == null || bduss == null || token == null || loginUin == null || userName == null || savedLoginType == null) {
						tryAutoLogin();
					} else {
						// Setting the remember flag here means a later tryAutoLogin, for example
						// after postLoginCallback fails, still tries the remembered account.
						DkPreferences.getInstance(activity).putBoolean("dk_remember_login_state", true);
						loginInProgress = true;
						AutoLoginInfo autoLoginInfo = new AutoLoginInfo();
						autoLoginInfo.setLoginType(loginType);
						autoLoginInfo.setUsername(userName);
						DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_AuToLoginView, autoLoginInfo);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setLoginButtonEnabled(false);
								// skip this run once if auto-login was switched off during the delay
								if(!autoLoginEnabled){
									autoLoginEnabled = true;
								} else {
									// All saved fields are sent as stored, including the string
									// login type; the outcome reaches postLoginCallback.
									AccountRequestsFactory.create().requestLoginWithSavedAccount(savedAccount.getIdentityToken(), savedAccount.getBduss(), savedAccount.getUserName(), savedAccount.getToken(), savedAccount.getLoginUin(), savedAccount.getLoginType(), savedAccount.getSessionKey(), savedAccount.getRealName(), savedAccount.getSessionId(), savedAccount.getSessionSecret(), postLoginCallback);
								}
							}
						}, 2 * 1000);
					}
				} else {
					tryAutoLogin();
				}
			} else {
				// Slot 1 is used only when slot 2 holds nothing.
				boolean hasAccountInfo = LoginCache.hasUserInfo();
				if (hasAccountInfo) {
					final SavedAccount accountInfo = LoginCache.loadUserInfo();
					if (accountInfo != null) {
						String identityToken = accountInfo.getIdentityToken();
						String bduss = accountInfo.getBduss();
						String token = accountInfo.getToken();
						String loginUin = accountInfo.getLoginUin();
						userName = accountInfo.getUserName();
						String savedLoginType = accountInfo.getLoginType();
						loginType = savedLoginType == null ? 1 : Integer.parseInt(savedLoginType);
						if (loginType == 2) {
							DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView,null);
							return;
						}
						if (loginType == 3) {
							DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView,null);
							return;
						}
						if (identityToken == null || bduss == null || token == null || loginUin == null || userName == null || savedLoginType == null) {
							tryAutoLogin();
						} else {
							DkPreferences.getInstance(activity).putBoolean("dk_remember_login_state", true);
							loginInProgress = true;
							AutoLoginInfo autoLoginInfo = new AutoLoginInfo();
							autoLoginInfo.setLoginType(loginType);
							autoLoginInfo.setUsername(userName);
							DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_AuToLoginView, autoLoginInfo);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									setLoginButtonEnabled(false);
									// skip this run once if auto-login was switched off during the delay
									if(!autoLoginEnabled){
										autoLoginEnabled = true;
									} else {
										if(loginType == 3){
											loginType = 1;
										}
										// The type is sent as a string built by concatenation,
										// e.g. 1 → "1".
										AccountRequestsFactory.create().requestLoginWithSavedAccount(accountInfo.getIdentityToken(), accountInfo.getBduss(), accountInfo.getUserName(), accountInfo.getToken(), accountInfo.getLoginUin(), loginType + "", accountInfo.getSessionKey(), accountInfo.getRealName(), accountInfo.getSessionId(), accountInfo.getSessionSecret(), postLoginCallback);
									}
								}
							}, 2 * 1000);
						}
					} else {
						tryAutoLogin();
					}
				} else {
					tryAutoLogin();
				}
			}
		} else {
			tryAutoLogin();
		}
	}
	
	/**
	 * Shared by both startLogin branches and loginWithSavedToken. Success finishes the current
	 * view and reports DK_LOGIN_SUCCESS with requestCode 0. Failure reports nothing to the
	 * listener, keeps the remember flag set and reopens the login view.
	 */
	private ResponseCallback postLoginCallback = new ResponseCallback() {
		@Override
		public void onSuccess(int code, Object data) {
			UserInfo autoLoginUserInfo = (UserInfo) data;
			DkPlatformManager.getInstance().getFunctionHandler().getCurrentView().finish();
			String username = autoLoginUserInfo.getLoginName();
			String bduss = autoLoginUserInfo.getBduss();
			String loginuin = autoLoginUserInfo.getLoginUin();
			String realname = autoLoginUserInfo.getRealName();
			listener.onResult(DkErrorCode.DK_LOGIN_SUCCESS, username, loginuin, bduss, 0, realname);
		}

		@Override
		public void onFailure(int code, int errorCode, String data) {
			DkPlatformManager.getInstance().getFunctionHandler().getCurrentView().dismiss();
			DkPreferences.getInstance(DkPlatformManager.getInstance().getActivity()).putBoolean("dk_remember_login_state", true);
			DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView, null);
		}
	};
	/**
	 * Overwritten from preferences at the start of each tryAutoLogin; no other method reads it.
	 */
	private boolean rememberLoginState = false;

	/**
	 * Reloads slot 2. With both a user name and an access token it shows the auto-login view and
	 * sends the login at once, with no delay and no autoLoginEnabled check. Anything missing hands
	 * over to tryAutoLogin.
	 */
	private void loginWithSavedToken() {
		SavedAccount savedAccount = LoginCache.loadUserInfo2();
		if (savedAccount == null) {
			tryAutoLogin();
		} else {
			String username = savedAccount.getUserName();
			String accessToken = savedAccount.getAccessToken();
			if (username != null && accessToken != null) {
				AutoLoginInfo autoLoginInfo = new AutoLoginInfo();
				autoLoginInfo.setUsername(username);
				autoLoginInfo.setLoginType(2);
				DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_AuToLoginView, autoLoginInfo);
				// Device details are read from DeviceInfo at call time and sent with the user name
				// and access token.
				AccountRequestsFactory.create().requestLoginWithDeviceInfo(DeviceInfo.getManufacturer(), DeviceInfo.getModel(), DeviceInfo.getDeviceId(""), DeviceInfo.getOsVersion(), DeviceInfo.getSdkVersion(), DeviceInfo.getNetworkType(DkPlatformManager.getInstance().getActivity()), DeviceInfo.getPackageName(DkPlatformManager.getInstance().getActivity()), "480", "800", DeviceInfo.getLanguage(DkPlatformManager.getInstance().getActivity()), username, accessToken, postLoginCallback);
			} else {
				tryAutoLogin();
			}
		}
	}

	// ---- What the platform manager and the login flow ask of the controller.

	public String getUserName() {
		return userName;
	}

	public int getLoginType() {
		return loginType;
	}

	public String getLastUserName() {
		// tryAutoLogin uses this key, shared with setLastUserName, to find the account to log in
		// silently.
		return DkPreferences.getInstance(DkPlatformManager.getInstance().getActivity()).getString("dk_last_username");
	}

	public void setLastUserName(String name) {
		DkPreferences.getInstance(DkPlatformManager.getInstance().getActivity()).putString("dk_last_username", name);
	}

	/** The account saved on the phone (LoginCache), or null. */
	public AccountInfo getLastAccount() {
		// Built only from LoginCache slot 2. Account name and user name both take the saved user
		// name, and the access token takes the saved token field. A null or empty type gives 1,
		// e.g. "3" → 3.
		SavedAccount saved = LoginCache.hasUserInfo2() ? LoginCache.loadUserInfo2() : null;
		if (saved == null) {
			return null;
		}
		AccountInfo account = new AccountInfo();
		account.setAccountName(saved.getUserName());
		account.setUserName(saved.getUserName());
		account.setLoginType(saved.getLoginType() == null || "".equals(saved.getLoginType()) ? 1 : Integer.parseInt(saved.getLoginType()));
		account.setSessionKey(saved.getSessionKey());
		account.setSessionId(saved.getSessionId());
		account.setRealName(saved.getRealName());
		account.setAccessToken(saved.getToken());
		return account;
	}

	/** The saved account of that name, or null. */
	public AccountInfo findAccount(String name) {
		AccountInfo account = getLastAccount();
		// Exact, case-sensitive match; a null name never matches, since equals(null) is false.
		return account != null && account.getUserName() != null && account.getUserName().equals(name) ? account : null;
	}

	/** Answers 1 when a platform session is in, 0 otherwise. */
	public void checkLoginState(Context context, LoginResultCallback callback) {
		// Reports synchronously, before this method returns.
		callback.report(DkSessionManager.getInstance().isSessionValid() ? 1 : 0);
	}

	/**
	 * Opens the platform's user functions: the account page (FUNCTION_ACCOUNT) while a platform
	 * session is in, else its login (FUNCTION_LOGIN), whose state_code the callback gets.
	 */
	public void login(Context context, IDKSDKCallBack callback) {
		// FLAG_ACTIVITY_NEW_TASK lets the activity be started from a Context that is not an
		// Activity.
		Intent intent = new Intent(context, DKContainerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("function_code", DkSessionManager.getInstance().isSessionValid()
				? DkProtocolConfig.FUNCTION_ACCOUNT : DkProtocolConfig.FUNCTION_LOGIN);
		DkPlatform.invokeActivity(context, intent, callback);
	}
}
