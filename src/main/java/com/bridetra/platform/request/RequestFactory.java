package com.bridetra.platform.request;

import android.content.Context;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.util.DkPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the online platform's requests (the game, the platform session and
 * the request's own fields) and the JSON answers handed to the game's IDKSDKCallBack.
 */
public class RequestFactory {
	private static RequestFactory instance;

	public static synchronized RequestFactory getInstance() {
		if (instance == null) {
			instance = new RequestFactory();
		}
		return instance;
	}

	private String build(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			Context context = DkPlatformManager.getInstance().getContext();
			if (context != null) {
				DkPreferences prefs = DkPreferences.getInstance(context);
				json.put("appid", prefs.getString("mAppid"));
				json.put("appkey", prefs.getString("mAppkey"));
				json.put("dkuserid", prefs.getString("dkuserid"));
				json.put("sessionid", prefs.getString("91sessionId"));
			}
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put(String.valueOf(pairs[i]), pairs[i + 1] == null ? "" : pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** Body of the login-state sync (9150): the account, its platform (0 guest, 1, 2, 3 Baidu) and token. */
	public String buildSyncLoginRequest(String uid, String platformId, String accessToken) {
		return build("uid", uid, "platformid", platformId, "accesstoken", accessToken);
	}

	/** {"state_code":code} */
	public String buildMessageJson(int code) {
		return buildCallbackResult(code, null, null, null);
	}

	/** {"state_code":code} with the user name, uid and token when given. */
	public String buildCallbackResult(int code, String userName, String uid, String token) {
		JSONObject json = new JSONObject();
		try {
			json.put("state_code", code);
			if (userName != null) {
				json.put("username", userName);
			}
			if (uid != null) {
				json.put("uid", uid);
			}
			if (token != null) {
				json.put("token", token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** {"init_state":1,"login_state":result}: init is done; result 1 when a platform session is in. */
	public String buildInitResultJson(int result) {
		JSONObject json = new JSONObject();
		try {
			json.put("init_state", 1);
			json.put("login_state", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** type 1 balance, 2 account, 3 level. */
	public String buildAccountInfoParam(int type, String token, String sessionToken) {
		return build("type", type, "token", token, "sessiontoken", sessionToken);
	}

	public String buildIdentifyParam(String name, String number) {
		return build("identifyname", name, "identifynumber", number);
	}

	public String buildCashCardListParams(String page, String token) {
		return build("page", page, "token", token);
	}

	public String buildChargeCardListParams(String page, String token) {
		return build("page", page, "token", token);
	}

	public String buildPrizeCardListParams(String page, String token) {
		return build("page", page, "token", token);
	}

	public String buildToolsCountParams(String token) {
		return build("token", token);
	}

	public String buildHelperToolsParams() {
		return build();
	}

	public String getPointIntroduceRequest(String token) {
		return build("token", token, "introduce", "point");
	}

	public String getCashCardIntroduceRequest(String token) {
		return build("token", token, "introduce", "cashcard");
	}

	public String getPointHistoryRequest(String page, String token) {
		return build("page", page, "token", token);
	}

	public String buildPointMallParam() {
		return build("mall", "point");
	}

	public String buildMessageListRequest(String lastMessageId, String count, String type, String extra) {
		return build("lastmsgid", lastMessageId, "count", count, "type", type, "extra", extra);
	}

	public String buildMarkReadRequest(String messageId, String extra) {
		return build("msgid", messageId, "extra", extra);
	}

	public String buildWelfareRequest(String messageId, String extra, int welfareType, String url) {
		return build("msgid", messageId, "extra", extra, "welfaretype", welfareType, "url", url);
	}

	/** The helper app's parameter of an activity or gift page. */
	public String buildActivityRequest(String url) {
		return build("url", url);
	}

	/** The helper app's parameter of a prize: its kind, id, code, title and count. */
	public String buildPrizeParam(int type, String id, String code, String title, int count) {
		return build("prizetype", type, "prizeid", id, "prizecode", code, "title", title, "count", count);
	}

	public String buildActivityListRequest(String page) {
		return build("page", page);
	}

	public String buildNumberBoxRequest(String token) {
		return build("token", token);
	}

	public String buildUserRequest(String token, String userId, String accessToken) {
		return build("token", token, "uid", userId, "accesstoken", accessToken);
	}
}
