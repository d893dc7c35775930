package com.bridetra.platform.account;

import com.bridetra.platform.client.ClientInfoManager;
import com.bridetra.platform.i.RequestEngineHolder;
import com.bridetra.platform.i.ReplyListener;
import com.bridetra.platform.j.ServerReply;
import com.bridetra.platform.response.AccountReply;
import com.bridetra.platform.user.UserInfo;
import com.bridetra.platform.userstore.StoreProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sends the account requests (login, registration, phone binding, password) and keeps the
 * user store in step with their replies. Each returns its task id; onFailure gets the error
 * code and the task id as text.
 */
public class RequestExecutor implements CancelHandler {
	private static final String HOST = "http://gamesdk.platform.example/gamesdk/";
	private static RequestExecutor instance;
	private final List<Integer> tasks = new ArrayList<Integer>();

	public static synchronized RequestExecutor getInstance() {
		if (instance == null) {
			instance = new RequestExecutor();
		}
		return instance;
	}

	/** Login with account name and password; loginType 1 is the platform's own account. */
	public int login(RegisterCallback callback, String userName, String password, int loginType,
			String ext1, String ext2, String ext3, String ext4) {
		return send("login", 1, callback, true, loginType, "username", userName, "password", password,
				"logintype", loginType);
	}

	/** Login again with a stored session; 1004 when the session has expired. */
	public int loginWithSession(RegisterCallback callback, String uid, String sessionId) {
		return send("loginBySession", 2, callback, true, 1, "loginuid", uid, "loginsessionid", sessionId);
	}

	/** Login with another site's account (type 3: weibo) and its token. */
	public int loginThirdParty(String uid, String token, int type, RegisterCallback callback) {
		return send("thirdLogin", 3, callback, true, type, "thirduid", uid, "thirdtoken", token,
				"thirdtype", type);
	}

	/** Registers an account; a guest's id and session upgrade that guest. */
	public int register(RegisterCallback callback, String userName, String password, String guestId,
			String guestSessionId) {
		return send("register", 4, callback, true, 1, "username", userName, "password", password,
				"guestid", guestId, "guestsessionid", guestSessionId);
	}

	public int requestBindVerifyCode(String phone, RegisterCallback callback) {
		return send("getBindVerifyCode", 5, callback, false, 0, "phonenumber", phone);
	}

	public int bindPhone(String phone, String verifyCode, String acceptTime, RegisterCallback callback) {
		return send("bindPhone", 6, callback, false, 0, "phonenumber", phone, "verifycode", verifyCode,
				"accepttime", acceptTime);
	}

	public int modifyPassword(String uid, String oldPassword, String newPassword, RegisterCallback callback) {
		return send("modifyPassword", 7, callback, false, 0, "uid", uid, "oldpassword", oldPassword,
				"newpassword", newPassword);
	}

	/** Verify code sent to the phone bound now, before the binding changes. */
	public int requestPrePhoneVerifyCode(String phone, RegisterCallback callback) {
		return send("getPrePhoneVerifyCode", 8, callback, false, 0, "phonenumber", phone);
	}

	public int verifyPrePhone(String verifyCode, String acceptTime, RegisterCallback callback) {
		return send("verifyPrePhone", 9, callback, false, 0, "verifycode", verifyCode, "accepttime", acceptTime);
	}

	public int changePhone(String phone, String verifyCode, String acceptTime, RegisterCallback callback) {
		return send("changePhone", 10, callback, false, 0, "phonenumber", phone, "verifycode", verifyCode,
				"accepttime", acceptTime);
	}

	public int findPassword(RegisterCallback callback, String userName) {
		return send("findPassword", 11, callback, false, 0, "username", userName);
	}

	/** Writes the set fields of the user into the store. */
	public void saveUserInfo(UserInfo user) {
		StoreProvider.getStore().saveUser(user);
	}

	@Override
	public void cancel() {
		synchronized (tasks) {
			for (Integer task : tasks) {
				RequestEngineHolder.getEngine().cancelRequest(task);
			}
			tasks.clear();
		}
	}

	private int send(String path, int type, final RegisterCallback callback, final boolean login,
			final int loginType, Object... fields) {
		String body = ClientInfoManager.getInstance().build(fields);
		int task = RequestEngineHolder.getEngine().startRequest(HOST + path, type, body, new ReplyListener() {
			@Override
			public void onTaskUpdate(int taskId, ServerReply reply, int type) {
				done(taskId);
				Object data = reply;
				if (login) {
					data = saveLogin((AccountReply) reply, loginType);
				}
				callback.onSuccess(type, data);
			}

			@Override
			public void onResult(int taskId, int status, int errorCode, String message) {
				done(taskId);
				callback.onFailure(status, errorCode, String.valueOf(taskId));
			}

			@Override
			public void onStateChanged(RequestState state, int taskId) {
			}

			@Override
			public void onBytesProgress(long received, long total, int taskId) {
			}
		});
		synchronized (tasks) {
			tasks.add(task);
		}
		return task;
	}

	private void done(int taskId) {
		synchronized (tasks) {
			tasks.remove(Integer.valueOf(taskId));
		}
	}

	/** The account of a login reply becomes the store's logged-in user (state 2). */
	private UserInfo saveLogin(AccountReply reply, int loginType) {
		UserInfo user = new UserInfo();
		user.setUserId(reply.getUserId());
		user.setUserName(reply.getUserName());
		user.setSessionId(reply.getSessionId());
		user.setPhoneNumber(reply.getPhoneNumber());
		user.setRemainKuBi(reply.getRemainKuBi());
		user.setRegistType(reply.getRegistType());
		user.setLoginType(loginType);
		user.setUserState(2);
		String accepted = reply.getAcceptTime();
		user.setExpireTime(new Date(accepted.equals("") ? System.currentTimeMillis() : Long.parseLong(accepted)));
		StoreProvider.getStore().expireLoggedInUsers();
		saveUserInfo(user);
		return user;
	}
}
