package com.bridetra.platform.single.json;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bodies of the requests that NetworkClient sends, built by the SDK's request builder
 * (request.RequestBuilder: the game, the device and the request's "tag", then the request's own
 * fields), and the JSON results handed to the game's callback.
 */
public class RequestBuilder {
	private static RequestBuilder instance;

	public static synchronized RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}

	private static com.bridetra.platform.single.request.RequestBuilder builder() {
		return com.bridetra.platform.single.request.RequestBuilder.getInstance();
	}

	/**
	 * Request 1: the owned (non-consumable) items of this device.
	 */
	public String buildNonconsumerRequest() {
		return builder().build(1);
	}

	/**
	 * Request 8: the pay channels and their amounts, for the phone's operator.
	 */
	public String buildPayChannelRequest(String deviceInfo) {
		return builder().build(8, "deviceinfo", deviceInfo, "operator",
				com.bridetra.platform.single.setting.DKSingleSDKSettings.PHONE_MNC);
	}

	/**
	 * Requests 141 and 144: the SMS channels, the MM and game-base support of a game (params: game
	 * id, channel code).
	 */
	public String buildRequest(int tag, String[] params) {
		return builder().build(tag, "gameid", params[0], "channelcode", params[1]);
	}

	/**
	 * Request 46: a page of the recommended games (params: list type, page, page size).
	 */
	public String buildRequestData(int[] params) {
		return builder().build(46, "type", params[0], "page", params[1], "pagesize", params[2]);
	}

	/**
	 * Request 101: a statistics report of a recommended game; null values are left out.
	 */
	public String build(String gameId, String packageName, String event, int count) {
		return builder().build(101, "gameid", gameId, "packagename", packageName, "event", event,
				"count", count);
	}

	/**
	 * The result handed to the game's callback: {"state_code": code, "data": data}, a list as an
	 * array; no data, no "data".
	 */
	public String buildResponse(int code, Object data) {
		try {
			JSONObject json = new JSONObject().put("state_code", code);
			json.put("data", data instanceof Collection ? new JSONArray((Collection<?>) data) : data);
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
