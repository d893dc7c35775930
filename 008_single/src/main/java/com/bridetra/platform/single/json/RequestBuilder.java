package com.bridetra.platform.single.json;

import android.content.Context;
import android.os.Build;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.util.DeviceIdUtil;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the requests that NetworkClient sends, and the JSON results handed to
 * the game's callback. Every request carries the game's app id and channel, the device, and the
 * request's type as "tag".
 */
public class RequestBuilder {
	private static RequestBuilder instance;

	public static synchronized RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}

	private JSONObject common(int tag) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("tag", String.valueOf(tag));
		json.put("appid", DKSingleSDKSettings.SDK_APPID);
		json.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
		json.put("operator", DKSingleSDKSettings.PHONE_MNC);
		json.put("ua", Build.MODEL);
		json.put("os", Build.VERSION.RELEASE);
		Context context = AppConfig.getInstance().getContext();
		if (context != null) {
			json.put("udid", DeviceIdUtil.getUdid(context));
		}
		return json;
	}

	/**
	 * Request 1: the owned (non-consumable) items of this device.
	 */
	public String buildNonconsumerRequest() {
		try {
			return common(1).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * Request 8: the pay channels and their amounts.
	 */
	public String buildPayChannelRequest(String deviceInfo) {
		try {
			return common(8).put("deviceinfo", deviceInfo).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * Requests 141 and 144: the SMS channels, the MM and game-base support of a game (params: game
	 * id, channel code).
	 */
	public String buildRequest(int tag, String[] params) {
		try {
			return common(tag).put("gameid", params[0]).put("channelcode", params[1]).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * Request 46: a page of the recommended games (params: list type, page, page size).
	 */
	public String buildRequestData(int[] params) {
		try {
			return common(46).put("type", params[0]).put("page", params[1])
					.put("pagesize", params[2]).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * Request 101: a statistics report of a recommended game; null values are left out.
	 */
	public String build(String gameId, String packageName, String event, int count) {
		try {
			return common(101).putOpt("gameid", gameId).putOpt("packagename", packageName)
					.putOpt("event", event).put("count", count).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * The result handed to the game's callback: {"code": code, "data": data}, a list as an array.
	 */
	public String buildResponse(int code, Object data) {
		try {
			JSONObject json = new JSONObject().put("code", code);
			json.put("data", data instanceof Collection ? new JSONArray((Collection<?>) data) : data);
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
