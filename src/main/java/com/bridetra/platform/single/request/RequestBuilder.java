package com.bridetra.platform.single.request;

import android.content.Context;
import android.os.Build;

import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the JSON bodies of the single-player SDK's requests. Every body carries the game (appid,
 * channel), the device (udid, ua, os) and the request's tag, the same number that the request is
 * sent under; then the request's own fields. A body that can't be built is "".
 */
public class RequestBuilder {

	private static RequestBuilder instance;

	private RequestBuilder() {
	}

	public static synchronized RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}

	private JSONObject common(int tag) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appid", DKSingleSDKSettings.SDK_APPID);
		json.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
		Context context = PlatformApiImpl.getInstance().getAppContext();
		if (context != null) {
			json.put("udid", DeviceIdUtil.getUdid(context));
		}
		json.put("ua", Build.MODEL);
		json.put("os", Build.VERSION.RELEASE);
		json.put("tag", String.valueOf(tag));
		return json;
	}

	/** The body of the tag with the given field names and values, in pairs. */
	public String build(int tag, Object... fields) {
		try {
			JSONObject json = common(tag);
			for (int i = 0; i + 1 < fields.length; i += 2) {
				json.put((String) fields[i], fields[i + 1]);
			}
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/** Tag 1: the owned items that were paid for and not yet consumed. */
	public String buildNonConsumerParams() {
		return build(1);
	}

	/** Tag 3: a new order. */
	public String buildOrderRequest(String channel, String orderId, String price,
			String productId, String userData, String description) {
		return build(3, "paychannel", channel, "orderid", orderId, "price", price,
				"productid", productId, "userdata", userData, "description", description);
	}

	/** Tag 4: an order's status. */
	public String buildOrderQuery(String orderId, DKOrderPayChannelData channel) {
		return build(4, "orderid", orderId, "paychannel", channel == null ? 0 : channel.getValue());
	}

	/** Tag 6: the game's play times kept since the last upload. */
	public String buildGameTimesParams(List<?> times) {
		JSONArray array = new JSONArray();
		for (Object time : times) {
			array.put(String.valueOf(time));
		}
		return build(6, "times", array);
	}

	/** Tag 8: the pay channels of the phone's operator. */
	public String buildPayChannelParams() {
		return build(8, "operator", DKSingleSDKSettings.PHONE_MNC);
	}

	/** Tag 10: the account's init with the competitions; tag 31: without them. */
	public String buildInitParams(String accountId, String accountToken) {
		return build(10, "accountid", accountId, "token", accountToken);
	}

	public String buildInitNoCompeteParams(String accountId, String accountToken) {
		return build(31, "accountid", accountId, "token", accountToken);
	}

	/** Tag 12: a best score. */
	public String buildUploadRecord(String username, String password, String gameId,
			String serverId, int bests, String extra1, String extra2, String extra3) {
		return build(12, "username", username, "password", password, "gameid", gameId,
				"serverid", serverId, "bests", bests, "extra1", extra1, "extra2", extra2,
				"extra3", extra3);
	}

	/** Tags 14, 15, 16: the player's rank, the top ranks, the competition's attendants. */
	public String buildMyRankRequest(String userId, String sessionId, String competitionId) {
		return build(14, "userid", userId, "sessionid", sessionId, "competitionid", competitionId);
	}

	public String buildTopRankRequest(String competitionId, String sessionId) {
		return build(15, "competitionid", competitionId, "sessionid", sessionId);
	}

	public String buildAttendsRequest(String userId, String sessionId, String competitionId) {
		return build(16, "userid", userId, "sessionid", sessionId, "competitionid", competitionId);
	}

	/** Tag 20: a best score, with the phone code that upgrades the account. */
	public String buildChangeUpload(String username, String password, String phone,
			String authCode, String gameId, int bests, String extra1, String extra2,
			String extra3) {
		return build(20, "username", username, "password", password, "phone", phone,
				"aucode", authCode, "gameid", gameId, "bests", bests, "extra1", extra1,
				"extra2", extra2, "extra3", extra3);
	}

	/** Tags 21 to 29: the account's password, phone binding and phone codes. */
	public String buildChangePassword(String username, String oldPassword, String newPassword,
			String pkey) {
		return build(21, "username", username, "oldpassword", oldPassword,
				"newpassword", newPassword, "pkey", pkey);
	}

	public String buildBindPhone(String username, String password, String phone, String pkey) {
		return build(23, "username", username, "password", password, "phone", phone,
				"pkey", pkey);
	}

	public String buildChangeBindPhone(String username, String password, String phone,
			String pkey) {
		return build(25, "username", username, "password", password, "phone", phone,
				"pkey", pkey);
	}

	public String buildAskAuthCode(String username, String phone, int reason) {
		return build(26, "username", username, "phone", phone, "reason", reason);
	}

	public String buildCheckAuthCode(String username, String phone, String authCode) {
		return build(27, "username", username, "phone", phone, "aucode", authCode);
	}

	public String buildAskRandomCode(String phone) {
		return build(28, "phone", phone);
	}

	public String buildCheckBind(String username, String phone) {
		return build(29, "username", username, "phone", phone);
	}

	/** Tag 30: a switch to another account. */
	public String buildSwitchAccount(String sessionId, String userLevel) {
		return build(30, "sessionid", sessionId, "userlevel", userLevel);
	}

	/** Tag 142: the China Mobile MDO billing data of the user. */
	public String buildCmMdoParams(String userCode) {
		return build(142, "usercode", userCode);
	}

	/** Tag 603: the anti-addiction heartbeat of the signed-in player. */
	public String buildHeartbeat() {
		Context context = PlatformApiImpl.getInstance().getAppContext();
		String oauthId = context == null ? "" : PrefsStore.getInstance(context).getString("oauthid");
		return build(603, "oauthid", oauthId);
	}
}
