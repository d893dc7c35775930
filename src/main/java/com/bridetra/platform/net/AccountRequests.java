package com.bridetra.platform.net;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.entity.UserInfo;
import com.bridetra.platform.i.RequestEngine;
import com.bridetra.platform.i.ReplyListener;
import com.bridetra.platform.j.ServerReply;
import com.bridetra.platform.model.FindPsdInfo;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.response.LoginResponse;
import com.bridetra.platform.util.DkPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account requests of the login controller (account, stored-session, saved-account and
 * device logins, registration, password search). cancel() drops the answers of the requests
 * still running.
 */
public class AccountRequests {
	private static final String HOST = "http://gamesdk.platform.example/gamesdk/bd/";
	private final List<Integer> tasks = new ArrayList<Integer>();

	private final RequestEngine engine = new RequestEngine() {
		@Override
		protected ServerReply create(int type) {
			switch (type) {
			case 202:
				return new LoginResponse();
			case 206:
				return new FindPsdInfo();
			default:
				return new UserInfo();
			}
		}
	};

	public void requestLogin(ResponseCallback callback, String userName, String password, int loginType,
			String ext1, String ext2, String ext3, String ext4) {
		send("login", 201, callback, "username", userName, "password", password, "logintype", loginType);
	}

	public void requestLoginWithDevice(ResponseCallback callback, String userName, String password, int loginType,
			String sessionKey, String sessionId, String realName) {
		send("sessionLogin", 202, callback, "username", userName, "password", password, "logintype", loginType,
				"sessionkey", sessionKey, "sessionid", sessionId, "realname", realName);
	}

	public void requestLoginWithSavedAccount(String identityToken, String bduss, String userName, String token,
			String loginUin, String loginType, String sessionKey, String realName, String sessionId,
			String sessionSecret, ResponseCallback callback) {
		send("tokenLogin", 203, callback, "identitytoken", identityToken, "bduss", bduss, "username", userName,
				"token", token, "loginuin", loginUin, "logintype", loginType, "sessionkey", sessionKey,
				"realname", realName, "sessionid", sessionId, "sessionsecret", sessionSecret);
	}

	public void requestLoginWithDeviceInfo(String manufacturer, String model, String deviceId, String osVersion,
			String sdkVersion, String networkType, String packageName, String width, String height, String language,
			String userName, String accessToken, ResponseCallback callback) {
		send("deviceLogin", 204, callback, "manufacturer", manufacturer, "model", model, "deviceid", deviceId,
				"osversion", osVersion, "sdkversion", sdkVersion, "network", networkType, "package", packageName,
				"width", width, "height", height, "language", language, "username", userName,
				"accesstoken", accessToken);
	}

	public void requestRegister(ResponseCallback callback, String userName, String password) {
		send("register", 205, callback, "username", userName, "password", password);
	}

	public void requestFindPassword(ResponseCallback callback, String userName) {
		send("findPassword", 206, callback, "username", userName);
	}

	public void cancel() {
		synchronized (tasks) {
			for (Integer task : tasks) {
				engine.cancelRequest(task);
			}
			tasks.clear();
		}
	}

	private void send(String path, int type, final ResponseCallback callback, Object... fields) {
		JSONObject json = new JSONObject();
		try {
			DkPreferences prefs = DkPreferences.getInstance(DkPlatformManager.getInstance().getContext());
			json.put("appid", prefs.getString("mAppid"));
			json.put("appkey", prefs.getString("mAppkey"));
			for (int i = 0; i + 1 < fields.length; i += 2) {
				json.put(String.valueOf(fields[i]), fields[i + 1] == null ? "" : fields[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int task = engine.startRequest(HOST + path, type, json.toString(), new ReplyListener() {
			@Override
			public void onTaskUpdate(int taskId, ServerReply reply, int type) {
				done(taskId);
				callback.onSuccess(type, (ResponseData) reply);
			}

			@Override
			public void onResult(int taskId, int status, int errorCode, String message) {
				done(taskId);
				callback.onFailure(status, errorCode, message);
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
	}

	private void done(int taskId) {
		synchronized (tasks) {
			tasks.remove(Integer.valueOf(taskId));
		}
	}
}
