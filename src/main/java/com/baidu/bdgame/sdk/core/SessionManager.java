/*
 * Holds the single current UserAccount for the process and turns account changes into app-local
 * broadcasts, while saved sessions and login flags are kept through a RecordStore and
 * NetworkUtils. init reads the platform type from the manifest, points the store at it, and drops
 * any in-memory account without broadcasting. After that, setAccount, clearLoginState and
 * logoutCurrentAccount decide which broadcast to send. Every public method that reads or writes
 * the account field is synchronized on the instance, while the store-backed methods are not. A
 * weakly held MessageShower receives messages only while an account is set and the shower is still
 * reachable.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 会话管理器。
 *
 */
public class SessionManager {

	/**
	 * Action and extra key of the broadcast that sendShareBduss sends with the encrypted bduss.
	 */
	public static final String SHARE_ACTION = "com.baidu.platformsdk.intent.share";
	public static final String SHARE_KEY = "com.baidu.platformsdk.intent.share.key";

	/**
	 * Starts at the API default and is replaced by the manifest value in init.
	 */
	private int loginType = BdGameApi.defaultPlatformType;

	/**
	 * 当前登录的帐号。
	 */
	private UserAccount account;

	/**
	 * 记录存储。
	 */
	private RecordStore sessionStore = new RecordStore();

	/**
	 * Weak, so a shower that nothing else holds can be collected, and notifyCallback then quietly
	 * does nothing.
	 */
	private WeakReference<MessageShower> listener;

	private SessionManager() {
	}

	/**
	 * 单例持有者。
	 */
	static class SessionManagerHolder {
		private SessionManagerHolder() {
		}

		/**
		 * Created when the holder class is first initialized, which happens on the first
		 * getInstance call, and the JVM's class-initialization guarantee makes that happen once.
		 */
		static SessionManager instance = new SessionManager();
	}

	public static SessionManager getInstance() {
		return SessionManagerHolder.instance;
	}

	public void init(Context context) {
		loginType = BdGameApi.getManifestPlatformType(context);
		this.sessionStore.setType(context, loginType);
		// Drops any in-memory account without a logout broadcast.
		clearAccount(context);
	}

	public int getLoginType() {
		return loginType;
	}

	/**
	 * Runs the unsynchronized clearLoginState under the instance lock.
	 */
	public synchronized void resetLoginState(Context context) {
		clearLoginState(context);
	}

	private void clearLoginState(Context context) {
		// Broadcasts logout only when an account was actually set, so repeated calls send at most
		// one broadcast.
		if (this.account != null) {
			this.account = null;
			sendLogoutBroadcast(context);
		}
	}

	public synchronized void setAccount(Context context, UserAccount account) {
		boolean guestUpgrade = false;
		boolean convert = false;
		// The previous account decides the broadcast. Same user id, with a guest whose session
		// matches a new full-member account, is a guest upgrade. Same user id, with an old
		// non-zero session type and a new type 0, is a convert. Anything else, including no
		// previous account or a different user id, is a plain login.
		if (this.account != null) {
			// Needs a non-null user id on the current account and a non-null new account.
			boolean sameUserId = this.account.getUserId().equals(account.getUserId());
			if (sameUserId) {
				if (this.account.isGuest() && this.account.isSameSession(account) && account.isFullMember()) {
					guestUpgrade = true;
				} else if (this.account.getSession().getType() != 0 && account.getSession().getType() == 0) {
					convert = true;
				}
			}
		}
		this.account = account;
		if (guestUpgrade) {
			sendGuestUpgradeBroadcast(context);
		} else if (convert) {
			sendConvertBroadcast(context);
		} else {
			sendLoginBroadcast(context);
		}
		
		
		// A type-0 full-member account with a non-empty bduss also triggers the share broadcast,
		// after the login, upgrade or convert broadcast.
		if (this.account.getSession().getType() == 0 && this.account.isFullMember() &&
        		!TextUtils.isEmpty(this.account.getBduss())) {
        	sendShareBduss(context, this.account.getBduss());
        }
	}

	/**
	 * Records whether the session was saved as the saved login state, then stores the session type
	 * as the login type.
	 */
	public void saveAccount(Context context, UserAccount account) {
		boolean saved = saveSession(context, account);
		setLoginState(context, saved);
		// Reads the session type, so the account must already carry a session.
		NetworkUtils.saveLoginType(context, account.getSession().getType());
	}

	public boolean saveSession(Context context, UserAccount account) {
		return this.sessionStore.saveSession(context, account, TimeSync.currentTime());
	}

	private static void sendLogoutBroadcast(Context context) {
		String logoutBroadcastAction = "com.baidu.platformsdk.intent.login";
		Intent intent = new Intent();
		intent.setAction(logoutBroadcastAction);
		// Logout reuses the login action and is told apart by result_code -1003, where a login
		// sends 0.
		intent.putExtra("result_code", -1003);
		intent.putExtra("result_desc", context.getString(ResourceUtil.getStringId(context, "bdp_passport_logut")));
		// setPackage limits delivery to receivers inside this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static void sendLoginBroadcast(Context context) {
		String loginBroadcastAction = "com.baidu.platformsdk.intent.login";
		Intent intent = new Intent();
		intent.setAction(loginBroadcastAction);
		intent.putExtra("result_code", 0);
		intent.putExtra("result_desc", context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")));
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static void sendGuestUpgradeBroadcast(Context context) {
		String guestBroadcastAction = "com.baidu.platformsdk.intent.guest2fullmember";
		Intent intent = new Intent();
		intent.setAction(guestBroadcastAction);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static void sendConvertBroadcast(Context context) {
		String convertBroadcastAction = "com.baidu.platformsdk.intent.convert2baiduaccount";
		Intent intent = new Intent();
		intent.setAction(convertBroadcastAction);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	private static void sendShareBduss(Context context, String bduss) {
		String bdussRetBroadcastAction = SHARE_ACTION;
		String pubSh = "863c071d20569198cdf02d9f5cc619ad76140ae8392011b9c19649bf793a8815af7ea533aee121ae83b4d90a5c1ae5d504b3e4fd1a2ca75ac299e27dc9061977";
		// The bduss leaves the process only after RSA encryption and encoding, stored under
		// SHARE_KEY.
		byte[] encryptedBdussBytes = RsaCipher.encrypt(RsaCipher.createPublicKey(pubSh, "10001"), bduss);
		String encryptedBduss = ByteEncoder.encode(encryptedBdussBytes);
		Intent intent = new Intent();
		intent.setAction(bdussRetBroadcastAction);
		intent.putExtra(SHARE_KEY, encryptedBduss);
		context.sendBroadcast(intent);
		Logger.log("BaiduPlatformSDK", "bduss sent");
	}

	public synchronized boolean isLoggedIn() {
		return this.account != null;
	}

	public synchronized UserAccount getAccount() {
		return this.account;
	}

	/**
	 * 清空登录状态。
	 */
	public synchronized void logout(Context context) {
		
		// Stops the tick and detaches the account cache listener before clearing the account.
		// Unlike logoutCurrentAccount, it sends no broadcast and leaves the saved login flag
		// unchanged.
		TickAlarm.stopTick(context);
		AccountCache.getInstance().setListener((AccountListener) null);
		if (this.account != null) {
			this.account = null;
		}
	}

	public synchronized String getAccessToken() {
		// The login name doubles as the access token. Null comes back when nobody is logged in.
		if (this.account == null) {
			return null;
		}
		return this.account.getLoginName();
	}

	public void updateSession(Context context, Token session, long expireTime) {
		this.sessionStore.updateRecord(context, session, expireTime);
	}

	public synchronized boolean logoutCurrentAccount(Context context) {
		// The saved login flag is cleared even when no account is set. With an account, an access
		// token request carrying its login name is started, and then a logout broadcast follows.
		setLoginState(context, false);
		if (account == null) {
			return false;
		}
		requestAccessToken(context, account.getLoginName());
		clearLoginState(context);
		return true;
	}

	public static void setLoginState(Context context, boolean loggedIn) {
		NetworkUtils.saveLoginState(context, Boolean.valueOf(loggedIn));
	}

	/**
	 * 清空登录状态。只清空内部账号信息，不用发送广播。
	 */
	public synchronized boolean clearAccount(Context context) {
		if (account == null) {
			return false;
		}
		account = null;
		return true;
	}

	private static void requestAccessToken(Context context, String sessionId) {
		// The request runs asynchronously, so this method returns before any reply arrives.
		AccessTokenRequest req = AccessTokenRequest.create(context, sessionId);
		// 不带回调。
		AsyncRequest<Void> ansReq = new AsyncRequest<Void>(context, req, null);
		new TaskRunner(context, ansReq).start();
	}

	public Passport getSessionInfo(Context context) {
		return this.sessionStore.pickBest(context);
	}

	public Passport findSavedGuest(Context context) {
		return this.sessionStore.findActive(context);
	}

	public List<Passport> getSessions(Context context, int type) {
		return this.sessionStore.loadRecords(context, type);
	}

	public void removeSavedAccount(Context context, Token token) {
		this.sessionStore.flushRecords(context, token);
	}

	public void removeSavedAccountByName(Context context, int type, String name) {
		this.sessionStore.flushByType(context, type, name);
	}

	public boolean hasRecords(Context context, int scope) {
		return this.sessionStore.hasRecords(context, scope);
	}

	public synchronized void setCallback(MessageShower listener) {
		// Passing null unregisters the current shower.
		if (listener == null) {
			this.listener = null;
		} else {
			this.listener = new WeakReference<MessageShower>(listener);
		}
	}

	public synchronized void notifyCallback(Context context, String message) {
		// Messages are dropped while no account is logged in or no shower is registered.
		if (account == null) {
			return;
		}
		if (listener == null) {
			return;
		}
		MessageShower listener = this.listener.get();
		if (listener != null) {
			listener.showMessage(context, message);
		}
	}

}
