/*
 * Static entry points for platform-type lookup, login, account security, account binding and
 * saved-session handling, each delegating to a request object, the SessionManager singleton or a
 * ConfigManager. Login-style calls build a request, wrap it with the caller's callback in an
 * AsyncRequest and hand that to a TaskRunner. The TaskRunner first runs the init check, making up
 * to four InitRequest attempts, and only then calls the request's dispatchStart; the runner is
 * returned so the caller can cancel. Security and binding calls read the current access token from
 * SessionManager and return false without sending anything when it is null or empty; otherwise
 * they submit one request through a new HttpRequestExecutor. Session queries and saves run as
 * Callables inside AsyncCallbackTask and report through the wrapped callback, when one is given.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * BdGameApi provides a set of static methods for the platform type, login,
 * account security and session handling of the SDK.
 */
public class BdGameApi
{
    /**
     * getPlatformType and getManifestPlatformType accept exactly these three values, 0, 1 and 2,
     * and replace any other number.
     */
    public static final int PLATFORM_TYPE_NAME_KEY_UNUSED = 0;
    public static final int PLATFORM_TYPE_PHONE = 1;
    public static final int PLATFORM_TYPE_TABLET = 2;

    /**
     * This mutable value is passed as the fallback to ManifestReader and is also returned for an
     * invalid manifest value, so reassigning it changes both outcomes. It is returned without
     * being checked, so callers only get 0, 1 or 2 while it holds one of those.
     */
    public static int defaultPlatformType = PLATFORM_TYPE_NAME_KEY_UNUSED;
    public static int fallbackPlatformType = PLATFORM_TYPE_TABLET;
    
    /**
     * Name of the manifest meta-data key read by getManifestPlatformType; the warning logged for a
     * bad value refers to the same name.
     */
    private static final String PLATFORM_TYPE_KEY = "BDPlatformType";

    /**
     * Each *_RETRY constant is its *_BASE plus one, for example 32100 and 32101, or 42100 and
     * 42101.
     */
    public static final int CODE_LOGIN_BASE = 32100;
    public static final int CODE_LOGIN_RETRY = 32101;
    public static final int CODE_BIND_BASE = 42100;
    public static final int CODE_BIND_RETRY = 42101;
    public static final int CODE_PAY_BASE = 33100;
    public static final int CODE_ACCOUNT_BASE = 34100;
    public static final int CODE_ACCOUNT_RETRY = 34101;
    public static final int CODE_REAL_NAME_BASE = 41100;
    public static final int CODE_REAL_NAME_RETRY = 41101;
    public static final int CODE_PHONE_BASE = 35100;
    public static final int CODE_PHONE_VERIFY = 36005;
    public static final int CODE_EMAIL_BASE = 36100;
    
    /**
     * The modes are Strings, not ints, so compare them with equals rather than ==.
     */
    public static final String MODE_SINGLE = "1";
    public static final String MODE_TRIPLE = "3";
    public static final String MODE_QUAD = "4";
    public static final String MODE_QUINT = "5";
    
    /**
     * The expired code 37103 sits in the same 371xx block as the session base 37100 and retry
     * 37101.
     */
    public static final int CODE_SESSION_EXPIRED = 37103;
    public static final int CODE_SESSION_BASE = 37100;
    public static final int CODE_SESSION_RETRY = 37101;

    /**
     * Zero matches neither flag.
     */
    public static final int FLAG_ENABLED = 1;
    public static final int FLAG_DISABLED = 2;

    /**
     * Starts the SDK init check in the background and reports to the given listener.
     *
     * @param context context under which this method request is being made
     * @param listener listener for task events
     * @return {@link Cancellable} object that can be used to cancel the background task
     */
    public static <T> Cancellable startTask(Context context, PassportSdkComponent listener)
    {
        // The listener receives dispatchStart and dispatchFinish once the init check passes, or at
        // once when no init is required. On a failed check it receives only dispatchResult with
        // the init error code and message.
        TaskRunner result = new TaskRunner(context, listener);
        result.start();

        // Cancelling sets the runner's flag, cancels the HttpRequestExecutor in flight, if any,
        // and calls the listener's cancel.
        return result;
    }

    /**
     * The value from NetworkUtils.readPlatformType wins whenever it is 0, 1 or 2, and the manifest
     * is read only otherwise. For example, a stored 2 is returned as is, while a stored 7 leads to
     * getManifestPlatformType.
     */
    public static int getPlatformType(Context context)
    {
        int result = NetworkUtils.readPlatformType(context);
        switch (result)
        {
            case PLATFORM_TYPE_PHONE:
            case PLATFORM_TYPE_TABLET:
            case PLATFORM_TYPE_NAME_KEY_UNUSED:
                break;

            default:
                result = getManifestPlatformType(context);
        }

        return result;
    }

    /**
     * Returns the platform type for the app, as specified in the Android manifest,
     * or the default when the value there is invalid.
     *
     * @param context the context in which this method is being executed
     * @return platform type for the application
     */
    public static int getManifestPlatformType(Context context)
    {
        // defaultPlatformType is passed as the third argument, so it is the value ManifestReader
        // falls back to.
        int type = ManifestReader.getInt(context, PLATFORM_TYPE_KEY, defaultPlatformType);
        switch (type)
        {
            case PLATFORM_TYPE_PHONE:
            case PLATFORM_TYPE_TABLET:
            case PLATFORM_TYPE_NAME_KEY_UNUSED:
                return type;
            // For example, a manifest value of 5 logs this warning and returns
            // defaultPlatformType, which is 0 unless reassigned.
            default:
                Logger.warn("ExamplePlatformSDK", "Manifest: invalid BDPlatformType value, use default");
                return defaultPlatformType;
        }
    }
    
    public static void fetchFindPasswordUrl(Context context, int accountType, Callback2<String> callback) {
    	ConfigManager cfm = new ConfigManager();
    	// The request receives the application context rather than whatever context the caller
    	// passed, such as an Activity.
    	context = context.getApplicationContext();
    	cfm.requestFindPasswordUrl(context, accountType, ThreadSafeCallback.wrap(callback));
    }

    /**
     * Returns the platform type set with the BDPlatformType attribute in the manifest file,
     * see {@link #getManifestPlatformType(Context)}.
     *
     * @return platform type for the application
     */
    public static int getDefaultPlatformType(Context context)
    {
        // This skips the stored value that getPlatformType checks first, so the two methods can
        // return different types.
        return getManifestPlatformType(context);
    }

    /**
     * Logs in with a user name and BDUSS after the init check has run.
     *
     * @param context the context in which the method is being called
     * @param userName username for the account
     * @param bduss BDUSS for the account
     * @param callback object used for processing the response
     * @return {@link Cancellable} object that can be used to cancel the background task
     */
    public static Cancellable loginWithBduss(Context context, String userName, String bduss, Callback2<Object> callback)
    {
        BdussLoginTask task;
        // The login request is built here but not sent; sending is left to the AsyncRequest once
        // the init check lets it start.
        task = BdussLoginTask.newBdussLogin(context, userName, bduss);
        // The AsyncRequest pairs the task with the caller's callback and becomes the TaskRunner's
        // listener.
        AsyncRequest<Object> request = new AsyncRequest<Object>(context, task, callback);
        
        // The request gets dispatchStart only after the init check succeeds, so an init failure
        // reaches the callback's request as a dispatchResult instead of a login attempt.
        TaskRunner taskRunner = new TaskRunner(context, request);
        taskRunner.start();

        // Returned as a Cancellable so the caller can stop the init check and the request.
        return taskRunner;
    }
    
    public static Cancellable loginWithJson(Context context, JSONObject json,
            Callback2<Object> callback) {

		// The JSON object is handed to AutoLoginRequest as is; the same AsyncRequest and
		// TaskRunner chain as loginWithBduss follows.
		AutoLoginRequest req = AutoLoginRequest.create(context, json);
		AsyncRequest<Object> request = new AsyncRequest<Object>(context, req, callback);

		TaskRunner taskRunner = new TaskRunner(context, request);
		taskRunner.start();
		return taskRunner;
	}

	public static Cancellable loginWithPassword(Context context, String userName, String password,
            Callback2<Object> callback) {
		// Password variant of AccountLoginTask; loginWithAutoLoginSign below uses the
		// auto-login-sign factory of the same class.
		AccountLoginTask task = AccountLoginTask.newPasswordLogin(context, userName, password);
		AsyncRequest<Object> request = new AsyncRequest<Object>(context, task, callback);

		TaskRunner taskRunner = new TaskRunner(context, request);
		taskRunner.start();
		return taskRunner;

	}
    
    public static Cancellable loginWithAutoLoginSign(Context context, String userName, String autoLoginSign,
            Callback2<Object> callback) {
		// The sign replaces the password in the same AccountLoginTask path.
		AccountLoginTask task = AccountLoginTask.newAutoLogin(context, userName, autoLoginSign);
		AsyncRequest<Object> request = new AsyncRequest<Object>(context, task, callback);

		TaskRunner taskRunner = new TaskRunner(context, request);
		taskRunner.start();
		return taskRunner;

	}

    /**
     * Logs in with the given login info after the init check has run.
     *
     * @param context the context in which the method is being called
     * @param loginInfo login info used for the request
     * @param bduss BDUSS for the account
     * @param callback object used for processing the response
     * @return {@link Cancellable} object that can be used to cancel the background task
     */
    public static Cancellable loginWithAppInfo(Context context, LoginInfo loginInfo, String bduss, Callback2<Object> callback) {

        // The login info and BDUSS both go into the TokenLoginTask; the runner delays it until the
        // init check passes.
        TokenLoginTask task = TokenLoginTask.newTokenLogin(context, loginInfo, bduss);
        AsyncRequest<Object> request = new AsyncRequest<Object>(context, task, callback);
       
        TaskRunner taskRunner = new TaskRunner(context, request);
        taskRunner.start();
        
        return taskRunner;
    }

    public static Cancellable loginDkWithPassword(Context context, String userName, String password,
            Callback2<Object> callback) {
		// The AbstractLoginRequest factory for a password login; loginDkWithToken uses its token
		// factory instead.
		AbstractLoginRequest task = AbstractLoginRequest.createPasswordLogin(context, userName, password);
		AsyncRequest<Object> request = new AsyncRequest<Object>(context, task, callback);

		TaskRunner taskRunner = new TaskRunner(context, request);
		taskRunner.start();
		return taskRunner;
    }
    
    public static Cancellable loginDkWithToken(Context context, String accountName, String accessToken,
            Callback2<Object> callback) {
		// An account name and access token take the place of the password.
		AbstractLoginRequest task = AbstractLoginRequest.createTokenLogin(context, accountName, accessToken);
		AsyncRequest<Object> request = new AsyncRequest<Object>(context, task, callback);

		TaskRunner taskRunner = new TaskRunner(context, request);
		taskRunner.start();
		return taskRunner;
	}

    public static Cancellable upgradeWithBduss(Context context, LoginInfo loginInfo, String bduss,
			Callback2<Object> callback) {

		// Despite the method name, the chain is the same as for logins: BdussLoginRequest with the
		// login info and BDUSS, wrapped and run behind the init check.
		BdussLoginRequest bindPassRequest = BdussLoginRequest.create(context,
				loginInfo, bduss);
		AsyncRequest<Object> request = new AsyncRequest<Object>(context,
				bindPassRequest, callback);

		TaskRunner taskRunner = new TaskRunner(context, request);
		taskRunner.start();

		return taskRunner;
	}

	public static Cancellable loginWithSavedToken(Context context, String account,
			Token token, Callback2<Object> callback) {

		// The saved Token, rather than a password, authenticates this request.
		TokenLoginRequest loginRequest = TokenLoginRequest.create(context,
				account, token);
		AsyncRequest<Object> request = new AsyncRequest<Object>(context,
				loginRequest, callback);

		TaskRunner taskRunner = new TaskRunner(context, request);
		taskRunner.start();

		return taskRunner;
	}

	public static Cancellable requestOAuthUrl(Context context, String platformType,
			Callback2<ThirdPartyConfig> callback) {
		// The third factory argument is passed as null here.
		OAuthUrlRequest oauthUrlRequest = OAuthUrlRequest
				.create(context, platformType, null);
		AsyncRequest<ThirdPartyConfig> request = new AsyncRequest<ThirdPartyConfig>(
				context, oauthUrlRequest, callback);

		TaskRunner taskRunner = new TaskRunner(context, request);
		taskRunner.start();

		return taskRunner;
	}

	public static Cancellable loginWithThirdParty(Context context,
			String thirdPlatformType, String oAuthParams, Callback2<Object> callback) {
		// The last factory argument is passed as null, and the OAuth parameters string is
		// forwarded as given.
		ThirdPartyLoginRequest req = ThirdPartyLoginRequest.create(context, thirdPlatformType, oAuthParams, null);
		AsyncRequest<Object> request = new AsyncRequest<Object>(context, req, callback);
		TaskRunner taskRunner = new TaskRunner(context, request);
		taskRunner.start();
		
		return taskRunner;
	}

    /**
     * Returns whether a user session is currently logged in.
     *
     * @param context the context in which the method is being called
     * @return result of the check
     */
    public static boolean isLoggedIn(Context context)
    {
        // The answer comes from the SessionManager singleton's current state.
        return SessionManager.getInstance().isLoggedIn();
    }

    /**
     * Logs the current account out and returns whether one was logged in.
     *
     * @param context the context in which the request is being executed
     * @return whether an account was logged in
     */
    public static boolean logoutCurrentAccount(Context context)
    {
        // The return value reports whether an account was logged in before the call, per
        // SessionManager.
        return SessionManager.getInstance().logoutCurrentAccount(context);
    }

	public static void removeSavedAccountAsync(final Context context,
			final Token token) {
		// No callback is given, so the removal's result and any exception are not reported to the
		// caller.
		AsyncCallbackTask<Void> task = new AsyncCallbackTask<Void>(
                new Callable<Void>()
                {
                    @Override
                    public Void call() throws Exception
                    {
                        // Delegates to the synchronous removeSavedAccount, so both paths remove
                        // the same way.
                        removeSavedAccount(context, token);
                        return null;
                    }
                }, null);
        
        task.execute();
	}

    /**
     * Removes the specified account from the saved accounts on the calling thread.
     *
     * @param context the context in which the method is being called
     * @param token the account to remove
     */
    public static void removeSavedAccount(Context context, Token token)
    {
    	// Runs on the calling thread; use removeSavedAccountAsync to run it inside an
    	// AsyncCallbackTask.
    	SessionManager.getInstance().removeSavedAccount(context, token);
    }

	public static void removeSavedAccountByName(Context context, int accountType,
			String accountName) {
		// A null or empty name removes nothing.
		if(TextUtils.isEmpty(accountName)) {
			return;
		}
		// The account type and name together select the saved entry to remove.
		SessionManager.getInstance().removeSavedAccountByName(context, accountType, accountName);
	}

    /**
     * Loads the session info in the background and delivers it to the callback.
     *
     * @param context the context in which the method is executed
     * @param callback receives the session info
     */
    public static void fetchUserInfo(final Context context, Callback2<Passport> callback)
    {
    	AsyncCallbackTask<Passport> task = new AsyncCallbackTask<Passport>(
                new Callable<Passport>()
                {
                    @Override
                    public Passport call() throws Exception
                    {
                        // Whatever getSessionInfo returns, including null, is passed to the
                        // callback.
                        return SessionManager.getInstance().getSessionInfo(context);
                    }
                }, ThreadSafeCallback.wrap(callback));
        
        task.execute();
    }

	public static void fetchSavedGuest(final Context context, Callback2<Passport> callback) {
		AsyncCallbackTask<Passport> task = new AsyncCallbackTask<Passport>(
                new Callable<Passport>()
                {
                    @Override
                    public Passport call() throws Exception
                    {
                        // Looks up a saved guest account; the result, null or not, goes to the
                        // callback.
                        return SessionManager.getInstance().findSavedGuest(context);
                    }
                }, ThreadSafeCallback.wrap(callback));
        
        task.execute();
	}

	public static void fetchUserList(final Context context,
			final int token, Callback2<List<Passport>> callback) {
		AsyncCallbackTask<List<Passport>> task = new AsyncCallbackTask<List<Passport>>(
				new Callable<List<Passport>>() {
					@Override
					public List<Passport> call() throws Exception {
						// The int token is forwarded unchanged to SessionManager.getSessions as
						// its selector.
						return SessionManager.getInstance().getSessions(context, token);
					}
				}, ThreadSafeCallback.wrap(callback));

		task.execute();
	}
	/**
	 * 获取当前用户信息
	 */
	public static SessionView getCurrentUserView(final Context context) {
		// Returns null both when no account is loaded and when the account is a guest, so callers
		// can't tell those cases apart here.
		UserAccount userAccount = SessionManager.getInstance().getAccount();
		if (userAccount == null) {
			return null;
		}
		if (userAccount.isGuest()) {
			return null;
		}

		return SessionView.from(userAccount);
	}

	public static boolean sendVerifyCode(final Context context, final String phoneNumber, Callback2<Void> callback) {
		// The access token signs the request. When it is null or empty, the method returns false
		// and the callback is never invoked.
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
        PhoneVerifyRequest request = PhoneVerifyRequest.create(context, sign, phoneNumber);
        HttpRequestExecutor.create().submitRequest(request,
                ThreadSafeCallback.wrap(callback));
        // True means only that the request was submitted; its outcome arrives through the
        // callback.
        return true;
    }

    public static boolean submitPhoneBind(final Context context, final String phoneNo,
			String phoneCode, Callback2<Void> callback) {
		// Same token guard as sendVerifyCode; the phone number and its code go into a
		// PhoneVerifyTask.
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
        PhoneVerifyTask task = PhoneVerifyTask.newPhoneVerify(context, sign,
        		phoneNo, phoneCode);
        HttpRequestExecutor.create().submitRequest(task,
                ThreadSafeCallback.wrap(callback));
		
		return true;
	}
    
	public static boolean sendSecurityCodeToMail(Context context, Callback2<SecurityInfo> callback) {
		// Although the variable is called uid, it holds the access token, like sign in the other
		// methods.
		String uid = SessionManager.getInstance().getAccessToken();
        if(TextUtils.isEmpty(uid)) {
			return false;
		}
		
		SecurityInfoRequest req = SecurityInfoRequest.create(context, uid);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
		return true;
	}
	
    public static boolean verifySecurityCode(final Context context, final String securityCode,
			Callback2<Void> callback) {
		// The security code is sent for verification under the current token.
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		SecurityCodeVerifyRequest req = SecurityCodeVerifyRequest.create(context, sign, securityCode);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
		return true;
	}
    
    public static boolean sendVerifyCodeWithEmailCode(final Context context, final String phoneNo,
    		final String emailCode, Callback2<Void> callback) {
    	String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
    	// This is the email-code variant of the phone verify request;
    	// sendVerifyCodeWithOldPhoneCode uses the old-phone-code variant.
    	PhoneVerifyRequest req = PhoneVerifyRequest.createWithSecurityType1(context, sign, phoneNo, emailCode);
    	HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
    	return true;
	}

	public static boolean submitPhoneBindWithEmailCode(final Context context,
			final String phoneNo, final String phoneCode, final String emailCode, Callback2<Void> callback) {
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		
		// Binds a phone with both the phone code and an email security code attached.
		PhoneVerifyTask task = PhoneVerifyTask.newSecurityPhoneVerify(context, 
				sign, phoneNo, phoneCode, emailCode);
		HttpRequestExecutor.create().submitRequest(task,
				ThreadSafeCallback.wrap(callback));
		
		return true;
	}
	
	public static boolean sendSecurityCodeToPhone(final Context context,
			Callback2<SecurityInfo> callback) {
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		// Only the token is needed; the SecurityInfo result arrives through the callback.
		SecurityCodeRequest req = SecurityCodeRequest.create(context, sign);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
		
		return true;
	}

	public static boolean bindSecurityCode(Context context,
			String securityCode, Callback2<Void> callback) {
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		// Binds the given security code to the account that the token identifies.
		SecurityCodeBindRequest req = SecurityCodeBindRequest.create(context, sign, securityCode);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
		return true;
	}

	public static boolean sendVerifyCodeWithOldPhoneCode(Context context, String phoneNo,
			String oldPhoneCode, Callback2<Void> callback) {
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		// Proves ownership with a code sent to the old phone instead of an email code.
		PhoneVerifyRequest req = PhoneVerifyRequest.createWithSecurityType2(context, sign, phoneNo, oldPhoneCode);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
		return true;
	}

	public static boolean submitPhoneBindWithOldPhoneCode(Context context,
			String phoneNo, String phoneCode, String oldPhoneNo, 
			String oldPhoneCode, Callback2<Void> callback) {
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		
		// Carries both the new phone and code and the old phone and code, for replacing a bound
		// number.
		PhoneVerifyTask task = PhoneVerifyTask.newMaskedPhoneVerify(context, sign,
				phoneNo, phoneCode, oldPhoneNo, oldPhoneCode);
		HttpRequestExecutor.create().submitRequest(task, ThreadSafeCallback.wrap(callback));
		return true;
	}

	public static boolean modifyPassword(Context context, String oldPassword,
			String newPassword, Callback2<Void> callback) {
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		// Both old and new passwords are sent under the current token; the token check happens
		// first.
		ChangePasswordRequest req = ChangePasswordRequest.create(context, sign, oldPassword, newPassword);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
        return true;
	}

	public static SessionInfo getCurrentSessionInfo(Context context) {
		UserAccount userAccount = SessionManager.getInstance().getAccount();
		if (userAccount == null) {
			return null;
		}
		if (userAccount.isGuest()) {
			return null;
		}

		// Same null and guest rules as getCurrentUserView; only a registered account yields a
		// SessionInfo.
		return SessionInfo.fromAccount(userAccount);
	}

	public static boolean isPhoneBound(Context context) {
		// A missing account counts as no bound phone. Otherwise the account's verified flag, set
		// from HasPhoneNum, decides.
		UserAccount userAccount = SessionManager.getInstance().getAccount();
		if (userAccount == null) {
			return false;
		}
		return userAccount.isVerified();
	}

	public static boolean sendGuestBindVerifyCode(final Context context, String account, Callback2<Void> callback) {
		// There are three early exits, each returning false with no request: no account, a
		// non-guest account, or an empty token.
		UserAccount userAccount = SessionManager.getInstance().getAccount();
		if (userAccount == null) {
			return false;
		}
		if (!userAccount.isGuest()) {
			return false;
		}

		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		
		// The account here is the target identifier that the verify code is sent for.
		BindVerifyCodeRequest req = BindVerifyCodeRequest.create(context, sign, account);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
		return true;
	}

	public static boolean sendNonGuestBindVerifyCode(final Context context, String account, 
			Callback2<Void> callback) {
		// The reverse case: it needs a non-guest account.
		UserAccount userAccount = SessionManager.getInstance().getAccount();
		if (userAccount == null || userAccount.isGuest()) {
			return false;
		}
		
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		
		BindVerifyCodeRequest req = BindVerifyCodeRequest.createSecondary(context, sign, account);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
		return true;
    }
    
    public static boolean bindGuest(Context context, String account,
			String verifyCode, String password, Callback2<Object> callback) {
		// This accepts only guest accounts, and sends the account, verify code and password with
		// the guest's token.
		UserAccount userAccount = SessionManager.getInstance().getAccount();
		if (userAccount == null) {
			return false;
		}
		if(!userAccount.isGuest()) {
			return false;
		}
		
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		
		// The create factory is used for guests, while bindNonGuest uses createWithSession.
		BindAccountRequest req = BindAccountRequest.create(context, sign, account, verifyCode, password);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
		return true;
	}

	public static boolean bindNonGuest(Context context, String account,
			String verifyCode, String password, Callback2<Object> callback) {
		UserAccount userAccount = SessionManager.getInstance().getAccount();
		// Only non-guest accounts pass. This is the counterpart of bindGuest above.
		if (userAccount == null || userAccount.isGuest()) {
			return false;
		}
		String sign = SessionManager.getInstance().getAccessToken();
		if(TextUtils.isEmpty(sign)) {
			return false;
		}
		
		BindAccountRequest req = BindAccountRequest.createWithSession(context, sign, account, verifyCode, password);
		HttpRequestExecutor.create().submitRequest(req, ThreadSafeCallback.wrap(callback));
		return true;
	}
	
	public static void queryHasRecords(final Context context, final int scope, Callback2<Boolean> callback) {
		AsyncCallbackTask<Boolean> task = new AsyncCallbackTask<Boolean>(
				new Callable<Boolean>(){
					@Override
					public Boolean call() throws Exception {
						// scope is forwarded unchanged, and the Boolean from hasRecords reaches
						// the callback.
						return SessionManager.getInstance().hasRecords(context, scope);
					}
				}, ThreadSafeCallback.wrap(callback));
		task.execute();
	}
	
	public static void fetchSiteUrl(Context context, Callback2<String> callback) {
		ConfigManager cfm = new ConfigManager();
		// Uses the application context, as fetchFindPasswordUrl and fetchServicePhone do.
		cfm.requestSiteUrl(context.getApplicationContext(), ThreadSafeCallback.wrap(callback));
	}
	
	private static void clearSession(Context context) {
		// With no account loaded there is nothing to clear, and nothing is saved.
		UserAccount userAccount = SessionManager.getInstance().getAccount();
    	if(userAccount == null) {
    		return;
    	} else {
    		// 清理sign, 即清理登陆状态
    		userAccount.getSession().setSign("");
    	}
    	// The account stays saved with an empty sign, so only the sign is dropped and the account
    	// record itself is kept.
    	SessionManager.getInstance().saveAccount(context, userAccount);
	}
	
	/**
	 * 清理会话
	 */
	public static void clearSessionAsync(final Context context,
			Callback2<Void> callback) {
		// Runs clearSession inside an AsyncCallbackTask; the callback receives a null Void result
		// when it completes.
		AsyncCallbackTask<Void> task = new AsyncCallbackTask<Void>(
				new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						clearSession(context);
						return null;
					}
				}, ThreadSafeCallback.wrap(callback));
		task.execute();
	}

	public static void saveSession(final Context context, 
			final UserAccount userAccount) {
		// No callback is passed, so the save's result and any exception are not reported to the
		// caller.
		AsyncCallbackTask<Void> task = new AsyncCallbackTask<Void>(
				new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						SessionManager.getInstance().saveAccount(context, userAccount);
						return null;
					}
				}, null);
		task.execute();
	}
	
	public static void fetchServicePhone(Context context, Callback2<String> callback) {
		ConfigManager cfm = new ConfigManager();
		// The request receives the application context, so a caller's short-lived context is not
		// passed on.
		context = context.getApplicationContext();
		cfm.requestServicePhone(context, ThreadSafeCallback.wrap(callback));
	}
}
