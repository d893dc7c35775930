/*
 * Provides the SDK's login, logout, account-manager and payment entry points through one shared
 * instance. User queries are delegated to a UserService taken from SessionManager. Platform
 * screens are launched with intent extras, and credential or stored-session logins go through
 * RequestExecutor, with results reported through the static DkProCallbackListener. The
 * "dk_remember_login_state" preference ties the flows together: credential login sets it before
 * the request, failure and logout clear it, and autoLogin reads it to decide whether to retry the
 * stored session. startPayment keeps the order details it was given, and the getters return them.
 */
package com.bridetra.platform.manager;

import com.bridetra.platform.DkErrorCode;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkProCallbackListener;
import com.bridetra.platform.account.AccountManager;
import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.client.ClientInfoManager;
import com.bridetra.platform.entry.DkBaseUserInfo;
import com.bridetra.platform.entry.DkLoginStatus;
import com.bridetra.platform.i.RequestEngineHolder;
import com.bridetra.platform.i.ReplyListener;
import com.bridetra.platform.protocol.ClientActiveResult;
import com.bridetra.platform.j.ServerReply;
import com.bridetra.platform.service.SessionService;
import com.bridetra.platform.ui.DKAccountManagerActivity;
import com.bridetra.platform.ui.DKLoginActivity;
import com.bridetra.platform.ui.DKPaymentCenterActivity;
import com.bridetra.platform.single.view.ActivityStack;
import com.bridetra.platform.user.UserInfo;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.common.ToastHelper;
import com.bridetra.platform.single.pay.dialog.LoadingDialog;

/**
 * 登录管理。
 *
 */
public class LoginManager {
    /**
     * Created lazily by getInstance; every caller shares this instance and all of its fields.
     */
    private static LoginManager instance = null;
    /**
     * Set only by startPayment; the reply handler in reportClientActive uses it as the preference
     * context.
     */
    private Activity activity;
    private String cpOrderId;//游戏订单号
    private String cpPayDesc;//游戏商品描述。
    private String exchangeRatio;//兑换比率
    private String gameBiName;//游戏币单位名称。
    /**
     * Held as text, like exchangeRatio, because both go into the payment intent bundle as strings.
     */
    private String cpAmount;
    /**
     * Maps the task id returned by loginWithSession to the uid it was sent for. It is written by
     * putSession and cleared by removeSession, and both methods synchronize on this instance.
     */
    private SparseArray<String> pendingSessions = new SparseArray<String>();
    private UserService userService;
    private LoadingDialog loginDialog;
    
    /**
     * 构造函数
     */
    private LoginManager() {
    	// The backing service is the SessionManager singleton, fixed at construction and never
    	// replaced.
    	userService = SessionManager.getInstance();
    }
    
    /**
     * 单例模式，获取实例。
     */
    public static synchronized LoginManager getInstance() {
        // The method is synchronized, so two threads cannot both see null and create two
        // instances.
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

	private synchronized void putSession(int taskId,String uid) {
		pendingSessions.put(taskId, uid);
	}

	private synchronized void removeSession(int taskId) {
		pendingSessions.remove(taskId);
	}

	/**
	 * 发起支付。
	 */
	public void startPayment(Activity activity, int exchangeRatio,
			String gameBiName, String cpOrderId, int cpAmount,
			String cpPayDesc) {
		this.activity = activity;
		this.cpOrderId = cpOrderId;
		this.cpPayDesc = cpPayDesc;
		// The int is stored as decimal text, for example 10 becomes "10". setExchangeRatio can
		// later replace it with any string.
		this.exchangeRatio = String.valueOf(exchangeRatio);
		this.gameBiName = gameBiName;
		this.cpAmount = String.valueOf(cpAmount);
		// 发起支付
		Intent startIntent = new Intent(activity, DKPaymentCenterActivity.class);
		Bundle bundle = new Bundle();
		// These bundle keys are spelled exactly as the payment activity must read them, including
		// "cpExchageRatio".
		bundle.putString("cpOrderId", cpOrderId);
		bundle.putString("cpAmount", this.cpAmount);
		bundle.putString("cpPayDesc", cpPayDesc);
		bundle.putString("cpExchageRatio", this.exchangeRatio);
		bundle.putString("cpGameBiName", this.gameBiName);
		startIntent.putExtras(bundle);
		// The activity is only launched here; the fields set above keep the order details after it
		// starts.
		activity.startActivity(startIntent);
	}

	/**
	 * 获取处理发布Activity
	 * 
	 * @return Activity，返回发起支付的Activity。
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * 获取cp的订单号，这个订单号由cp端生成。
	 *
	 * @return cp订单号。
	 */
	public String getCpOrderId() {
		return cpOrderId;
	}

	/**
	 * 获取cp的发起支付的商品描述。
	 *
	 * @return cp订单描述。
	 */
	public String getCpPayDesc() {
		return cpPayDesc;
	}

	/**
	 * 获取cp游戏内货币和人民币的兑换比率。
	 *
	 * @return 兑换比率
	 */
	public String getExchangeRatio() {
		return exchangeRatio;
	}

	/**
	 * 获取游戏币名称
	 */
	public String getGameBiName() {
		return gameBiName;
	}

	public String getCpAmount() {
		return cpAmount;
	}

	/**
	 * 设置cp游戏内货币和人民币的兑换比率。
	 */
	public void setExchangeRatio(String ratio) {
		this.exchangeRatio = ratio;
	}

	/**
	 * 设置游戏币名称
	 */
	public void setGameBiName(String name) {
		this.gameBiName = name;
	}

    /**
     * 判断当前用户是否已登陆
     */
    public boolean isLoggedIn() {
        return userService.isLoggedIn();
    }

    /**
     * 获取当前用户的sessionId
     *
     * @return 当前用户的sessionId
     */
    public String getSessionId() {
        return userService.getSessionId();
    }

    /**
     * 获取当前用户ID，如果还没有登录，则返回null
     */
    public String getUid() {
    	return userService.getUid();
    }
    
    public String getUserName() {
    	return userService.getUserName();
    }
    
    /**
     * 获取当前用户信息
     */
    public DkBaseUserInfo getCurrentUserInfo() {
    	return userService.getCurrentUserInfo();
    }
    
	/**
	 * 
	 * 判断用户是否已绑定手机
	 * 
	 */
	public boolean isPhoneBound() {
		boolean isBound = false;
		String uid = userService.getUid();
		// The result comes entirely from hasSession, called with the current uid; the initial
		// false is always overwritten.
		isBound = userService.hasSession(uid);
		return isBound;
	}

	/**
	 * 清除记住的登录状态和当前用户。 再次登陆时，需要重新手动登录 此方法用于退出当前用户的操作。
	 */
	public void clearRememberState() {
		// Clearing the flag makes the next autoLogin go straight to the login screen instead of
		// retrying the stored session. Only then is the user logged out.
		PrefsManager.getInstance(
				DkPlatform.getInstance().getApplicationContext()).putBoolean(
						"dk_remember_login_state", false);
		clearCurrentUser();
	}

	// 记录用户在SDK上的活跃度
	public void reportClientActive() {
		String servletPath = "http://gamesdk.platform.example/gamesdk/clientActive";
		String requestBody = ClientInfoManager.getInstance()
				.buildRequestBody();// 发送日志的body
		// Only onTaskUpdate acts on the reply. The result, state and progress callbacks do
		// nothing, so a failed request leaves the stored values unchanged.
		RequestEngineHolder.getEngine().startRequest(servletPath, 100, requestBody, new ReplyListener() {

			@Override
			public void onResult(int taskId, int httpStatus, int errorCode,
					String message) {
			}

			@Override
			public void onTaskUpdate(int taskId, ServerReply reply,
					int requestType) {
				// Casts the reply to ClientActiveResult, so a reply of any other type throws
				// ClassCastException before anything is stored.
				String ipFormat = ((ClientActiveResult) reply).getFormat();
				String ipUrls = ((ClientActiveResult) reply).getCmcc();
				String cucc = ((ClientActiveResult) reply).getCucc();
				String ctcc = ((ClientActiveResult) reply).getCtcc();
				String all = ((ClientActiveResult) reply).getAll();
				String uploadStrategy = ((ClientActiveResult) reply).getStrategy();
				// Six values are saved under fixed keys; for example, getCmcc goes to "cmcc" and
				// getFormat goes to "format".
				PrefsManager.getInstance(activity).putString("cmcc",
						ipUrls);
				PrefsManager.getInstance(activity).putString("cucc",
						cucc);
				PrefsManager.getInstance(activity).putString("ctcc",
						ctcc);
				PrefsManager.getInstance(activity).putString("all",
						all);
				PrefsManager.getInstance(activity).putString(
						"strategy", uploadStrategy);
				PrefsManager.getInstance(activity).putString("format",
						ipFormat);

			}

			@Override
			public void onStateChanged(RequestState state, int taskId) {

			}

			@Override
			public void onBytesProgress(long received, long total,
					int taskId) {

			}

		});
	}

	/**
	 * Only logs the user out; the remember flag is left alone, which is why clearRememberState
	 * writes it separately.
	 */
	public void clearCurrentUser() {
		userService.logout();
	}

	private void showLoginDialog(final Activity activity, final String msg) {
		// A Handler built without arguments binds to the calling thread's Looper, so this must be
		// called on a thread that has one. The dialog is built later, when the posted runnable
		// runs.
		Handler handler = new Handler();
		Runnable updater = new Runnable() {
			public void run() {
				// Any exception while building or showing the dialog is swallowed, so the login
				// request still goes ahead without a loading dialog.
				try {
					loginDialog = new LoadingDialog(activity);
					loginDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling the dialog cancels the RequestExecutor's pending
									// request.
									RequestExecutor.getInstance().cancel();
								}
							});
					loginDialog.showMessage("正在登录...");
				} catch (Exception e) {
				}
			}
		};
		handler.post(updater);
	}

	private void dismissLoginDialog() {
		// Dismissal is also posted, so on the same thread it queues behind a show that is still
		// pending and finds the dialog already created.
		Handler handler = new Handler();
		Runnable updater = new Runnable() {
			public void run() {
				// The null check covers a dismiss that arrives before any dialog exists, or after
				// building the dialog threw.
				if (loginDialog != null && loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
			}
		};
		handler.post(updater);
	}

	/**
	 * 用户主动进行登录。
	 * 
	 * @param activity
	 *            当前调用此方法的activity。
	 * @param listener
	 *            登录结果监听器。
	 */
	public void login(final Activity activity,
			DkProCallbackListener.OnLoginProcessListener listener,
			String callbackName, String callbackPwd, boolean ifExecute) {
		// Final copies let the anonymous callback read these values.
		final String name = callbackName;
		final String pwd = callbackPwd;
		final boolean showLoading = ifExecute;
		// If the name or password is null or empty, the interactive login screen is used instead
		// of a request. The same listener and callbackActivity are still recorded as in the
		// credential path.
		if (callbackName == null || callbackName.equals("")
				|| callbackPwd == null || callbackPwd.equals("")) {
			//1、设置登录回调监听器
			DkProCallbackListener.setOnLoginProcessListener(listener);
			//2、清除当前所有用户
			clearCurrentUser();
			//3、用户启动自己登录
			Intent loginIntent = new Intent(activity, DKLoginActivity.class);
			activity.startActivity(loginIntent);
			//4、设置当前
			DkProCallbackListener.callbackActivity = activity;
			return;
		}

		DkProCallbackListener.setOnLoginProcessListener(listener);

		// The previous user is logged out before the attempt, so a failed attempt leaves nobody
		// logged in.
		clearCurrentUser();

		DkProCallbackListener.callbackActivity = activity;
		// The flag is set true before the request and reset by onFailure, so it stays true only
		// while the request is pending or after it succeeds.
		PrefsManager.getInstance(
				DkPlatform.getInstance().getApplicationContext()).putBoolean(
				"dk_remember_login_state", true);
		if (showLoading) {
			showLoginDialog(activity, activity.getString(ResourceUtil
					.getStringId(activity, "dk_loading")));
		}
		RequestExecutor.getInstance().login(
				new RegisterCallback() {
					@Override
					public void onSuccess(
							int index, Object value) {
						//1、取消loading界面
						if (showLoading) {
							dismissLoginDialog();
						}
						//2、回调到游戏界面
						DkProCallbackListener
						.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);
						//3、销毁UI
						ActivityStack.getInstance().finishAll();
						//5、开启会话服务
						SessionService.getInstance().startService(activity);
						//6、弹出欢迎框
						ToastHelper.showToast(
										activity,
										""
												+ AccountManager
														.getInstance()
														.getUserName()
												+ " , ",
										activity.getString(ResourceUtil
												.getStringId(activity,
														"dk_user_welcome_back_info")));
					}

					@Override
					public void onFailure(int index,
							int code, String value) {
						if (showLoading) {
							dismissLoginDialog();
						}
						// Any failure clears the remember flag, so the next autoLogin shows the
						// login screen.
						PrefsManager
								.getInstance(activity)
								.putBoolean(
										"dk_remember_login_state",
										false);
						// Bad password and unknown user both map to
						// DK_LOGIN_FAILED_USERNAME_OR_PWD_ERROR, so the listener cannot tell them
						// apart. Any code not listed becomes DK_LOGIN_FAILED_SERVER_FAIL.
						switch (code) {
						case DkErrorCode.DK_BADPWD:
						case DkErrorCode.DK_USER_NOT_EXIST:
							DkProCallbackListener
									.onLoginProcess(DkErrorCode.DK_LOGIN_FAILED_USERNAME_OR_PWD_ERROR);
							break;
						case DkErrorCode.DK_NET_DATA_ERROR:
							DkProCallbackListener
									.onLoginProcess(DkErrorCode.DK_LOGIN_FAILED_DATA_ERROR);
							break;
						case DkErrorCode.DK_NET_GENER_ERROR:
							DkProCallbackListener
									.onLoginProcess(DkErrorCode.DK_LOGIN_FAILED_BAD_NET);
							break;
						case DkErrorCode.DK_NET_TIME_OUT:
							DkProCallbackListener
									.onLoginProcess(DkErrorCode.DK_LOGIN_FAILED_NET_TIME_OUT);
							break;
						default:
							DkProCallbackListener
									.onLoginProcess(DkErrorCode.DK_LOGIN_FAILED_SERVER_FAIL);
							break;
						}
						// SDK screens are closed on failure as well as on success.
						ActivityStack.getInstance().finishAll();
					}
				}, callbackName,
				callbackPwd, 1, "", "", "", "");
	}

	/**
	 * 用户自动登录，在当前登录用户，退出登录后，立即弹出界面，供用户重新登录。
	 * 
	 * @param activity
	 *            当前调用此方法的activity。
	 * @param listener
	 *            登录结果监听器。
	 */
	public void autoLogin(final Activity activity,
			DkProCallbackListener.OnLoginProcessListener listener) {
		DkProCallbackListener.setOnLoginProcessListener(listener);
		clearCurrentUser();
		// Only a remembered state leads to a stored-session login; every other case shows the
		// login screen.
		boolean isRemember = PrefsManager.getInstance(activity).getBoolean(
				"dk_remember_login_state");
		if (isRemember) { // 直接登入
			// The stored record is looked up by the current uid, and the uid is then replaced with
			// the one held in that record.
			String uid = userService.getCurrentUid();
			DkBaseUserInfo userInfo = userService.getUserInfo(uid);
			if (userInfo != null) {
				String sessionId = null;
				if( userInfo!=null){
					uid = userInfo.getUid();
					sessionId = userInfo.getSessionId();
				}
				// A session login needs both the uid and the session id. Unlike the missing-record
				// branch below, this branch leaves the remember flag set.
				if (uid!=null && sessionId!=null ) {
					RegisterCallback registerCallback = new RegisterCallback() {
						@Override
						public void onSuccess(int index, Object value) {
							// Unlike login, this success path closes no activities.
							DkProCallbackListener
									.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);
							// 启动会话服务
							SessionService.getInstance().startService(activity);
							// 弹出欢迎框
							ToastHelper.showToast(
									activity,
									"" + AccountManager.getInstance().getUserName() + " , ",
									activity.getString(ResourceUtil
											.getStringId(activity,
													"dk_user_welcome_back_info")));
						}

						@Override
						public void onFailure(int index, int code, String value) {
							// Expects value to carry the task id as digits, possibly with spaces;
							// for example, " 12 " parses to 12. A non-numeric value makes
							// Integer.parseInt throw.
							int taskid = Integer.parseInt(value.trim().replace(
									" ", ""));
							switch (code) {
							case DkErrorCode.DK_NEEDLOGIN:
								String sessionId = pendingSessions.get(taskid);
								break;
							default:
								break;
							}
							// The task's entry is removed for every error code before the user is
							// sent to the login screen.
							removeSession(taskid);
							// 跳转到登陆界面
							Intent startIntent = new Intent(activity,
									DKLoginActivity.class);
							activity.startActivity(startIntent);
						}
					};

					// 记录请求任务对应的用户
					int taskid = RequestExecutor.getInstance().loginWithSession(registerCallback,
							uid, sessionId);
					// Records which uid this task id belongs to, so the failure callback can look
					// it up by the id it parses.
					putSession(taskid, uid);
				} else {
					activity.startActivity(new Intent(activity,
							DKLoginActivity.class));
				}
			} else if (userInfo == null) {
				// With no stored record, the flag is cleared so the next autoLogin skips the
				// session attempt.
				PrefsManager.getInstance(
						DkPlatform.getInstance()
								.getApplicationContext()).putBoolean(
						"dk_remember_login_state", false);
				activity.startActivity(new Intent(activity,
						DKLoginActivity.class));
			}
		}else{
			activity.startActivity(new Intent(activity,
					DKLoginActivity.class));
		}
		// Set at the end of every branch, after any screen has been launched.
		DkProCallbackListener.callbackActivity = activity;
	}

	/**
	 * 打开账户管理界面。
	 * 
	 * @param activity
	 */
	public void openAccountManager(Activity activity) {
		boolean ifBindPhone = isPhoneBound();
		String accountId = getUid();
		if(accountId != null){
			// Only AccountLogin may open account management; any other status gets a toast and
			// returns.
			DkLoginStatus loginStatus = getLoginStatus(accountId);
			if(loginStatus != DkLoginStatus.AccountLogin){ //不支持账户管理功能
				ToastUtil.showShort(activity, "当前账户不支持账户管理功能，请注册或登录正式账户");
				return;
			}
			Intent accountIntent = new Intent(activity, DKAccountManagerActivity.class);
			// Phone number, name, session id and login type come from the stored account for this
			// uid and are passed as extras under fixed keys.
			UserInfo user = userService.getAccount(accountId);
			String bindPhone = user.getPhoneNumber();
			String userName = user.getUserName();
			String sessionId = user.getSessionId();
			int loginType = user.getLoginType();
			accountIntent.putExtra("if_bind_phone", ifBindPhone);
			accountIntent.putExtra("bind_phone", bindPhone);
			accountIntent.putExtra("userid", accountId);
			accountIntent.putExtra("sessionid", sessionId);
			accountIntent.putExtra("user_name", userName);
			accountIntent.putExtra("login_type", loginType);
			// Recorded before launch, as the login flows also do.
			DkProCallbackListener.callbackActivity = activity;
			activity.startActivity(accountIntent);
		}else{
			ToastUtil.showShort(activity, "您当前处于未登录状态，不支持账户管理功能!");
		}
		
	}

	/**
	 * 执行用户登出的操作。
	 * 
	 * @param activity
	 *            当前调用此方法的activity。
	 **/
	public void logout(Activity activity) {
		// 不再记住用户
		clearRememberState();
		// Order: forget the remember flag and log out, stop the session service, then notify the
		// logout listener.
		SessionService.getInstance().stopService(activity);
		DkProCallbackListener.onUserLogout();
	}

	/**
	 * 执行关闭会话服务。
	 * 
	 * @param activity
	 *            当前调用此方法的activity。
	 **/
	public void unbindService(Activity activity) {
		// Only stops the session service; the login state and remember flag are unchanged.
		SessionService.getInstance().stopService(activity);
	}

	/**
	 * 获取该账号的登录状态
	 * @param uid
	 */
	public DkLoginStatus getLoginStatus(String uid){
		// Delegates to the user service; LoginManager compares the result with AccountLogin before
		// opening account management.
		return userService.getLoginStatus(uid);
	}

}
