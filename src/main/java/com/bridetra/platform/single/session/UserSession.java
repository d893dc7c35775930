package com.bridetra.platform.single.session;

import android.content.Context;

import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceUtil2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single SDK's session with the platform server: the game and device that every request
 * names (appid, channel, udid), the bodies of its requests, and the answers it hands the game's
 * callback ({"function_code": code, ...}).
 */
public class UserSession {
	private static UserSession instance;

	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	/** Forgets the session; the next getInstance starts a new one. */
	public static synchronized void clear() {
		instance = null;
	}

	/** The game and device every request names. */
	public JSONObject getSessionJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", DKSingleSDKSettings.SDK_APPID);
			json.put("appkey", DKSingleSDKSettings.SDK_APPKEY);
			json.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
			json.put("ver", "211");
			Context context = PlatformApiImpl.getInstance().getAppContext();
			json.put("udid", context == null ? "" : DeviceUtil2.getUdid(context));
			json.put("operator", DKSingleSDKSettings.PHONE_MNC == null ? "" : DKSingleSDKSettings.PHONE_MNC);
		} catch (JSONException e) {
			// the keys are fixed
		}
		return json;
	}

	/** The session as a request body (the recommend, splash and real-name requests send only it). */
	public String getUserId() {
		return getSessionJson().toString();
	}

	public String getSessionKey() {
		return getUserId();
	}

	public String getToken() {
		return getUserId();
	}

	public String getUserToken() {
		return getUserId();
	}

	public String getSessionToken() {
		return getUserId();
	}

	/** A request of the given tag with its values in "params". */
	public String buildRequest(int tag, String[] values) {
		JSONObject json = getSessionJson();
		try {
			json.put("tag", tag);
			JSONArray params = new JSONArray();
			for (String v : values) {
				params.put(v == null ? "" : v);
			}
			json.put("params", params);
		} catch (JSONException e) {
			// the keys are fixed
		}
		return json.toString();
	}

	/** A page request: {type, page, page size}. */
	public String buildRequest(int[] values) {
		JSONObject json = getSessionJson();
		try {
			json.put("type", values[0]);
			json.put("page", values[1]);
			json.put("pagesize", values[2]);
		} catch (JSONException e) {
			// the keys are fixed
		}
		return json.toString();
	}

	public String buildPayChannelRequest(String imei, int version) {
		return with("imei", imei, "version", version);
	}

	public String buildThirdPaySupportRequest(int version) {
		return with("versioncode", version, null, null);
	}

	public String buildWhiteListRequest(JSONArray items) {
		return with("items", items, null, null);
	}

	public String buildVersionUpdateRequest(JSONArray games) {
		return with("games", games, null, null);
	}

	public String buildRechargeCardListParams(int version) {
		return with("versioncode", version, null, null);
	}

	public String buildQuickpayBindingParams() {
		return getUserId();
	}

	/** The order a pay channel has started (status 0: not paid yet). */
	public String buildOrder(String channel, String orderId, String price, String productId, String extra,
			String description, String userData) {
		return order(channel, orderId, price, productId, extra, description, userData, 0);
	}

	/** The order a pay channel reports paid (status 1). */
	public String buildDiscountOrder(String channel, String orderId, String price, String productId, String extra,
			String description, String userData) {
		return order(channel, orderId, price, productId, extra, description, userData, 1);
	}

	public String buildOrderParams(String channel, String orderId, String channelId, String productId,
			String payload, String extraInfo, String userData) {
		String body = order(channel, orderId, null, productId, extraInfo, payload, userData, 0);
		try {
			return new JSONObject(body).put("channelid", channelId).toString();
		} catch (JSONException e) {
			return body;
		}
	}

	public String buildPayParams(String orderId, String channelId, String channel) {
		JSONObject json = getSessionJson();
		try {
			json.put("orderid", orderId);
			json.put("channelid", channelId);
			json.put("paychannel", channel);
		} catch (JSONException e) {
			// the keys are fixed
		}
		return json.toString();
	}

	/** The answer to the game's callback: {"function_code": code, "function_msg": msg}. */
	public String buildResponse(int code, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("function_code", code);
			json.put("function_msg", msg);
		} catch (JSONException e) {
			// the keys are fixed
		}
		return json.toString();
	}

	/** The answer to the game's callback for an order: the code and the order's fields. */
	public String buildResult(int code, DKOrderInfoData info) {
		JSONObject json = new JSONObject();
		try {
			json.put("function_code", code);
			if (info != null) {
				json.put("order_id", info.getDkOrderId());
				json.put("order_product_id", info.getDkOrderProductId());
				json.put("order_price", info.getDkOrderPrice());
				json.put("order_price_original", info.getDkOrderPrice_Original());
				json.put("order_pay_channel", info.getPayChannelString());
				if (info.getDkOrderStatus() != null) {
					json.put("order_status", info.getDkOrderStatus().toString());
				}
			}
		} catch (JSONException e) {
			// the keys are fixed
		}
		return json.toString();
	}

	private String order(String channel, String orderId, String price, String productId, String extra,
			String description, String userData, int status) {
		JSONObject json = getSessionJson();
		try {
			json.put("paychannel", channel);
			json.put("orderid", orderId);
			json.put("price", price);
			json.put("productid", productId);
			json.put("extra", extra);
			json.put("description", description);
			json.put("userdata", userData);
			json.put("status", status);
		} catch (JSONException e) {
			// the keys are fixed
		}
		return json.toString();
	}

	private String with(String key, Object value, String key2, Object value2) {
		JSONObject json = getSessionJson();
		try {
			json.put(key, value);
			if (key2 != null) {
				json.put(key2, value2);
			}
		} catch (JSONException e) {
			// the keys are fixed
		}
		return json.toString();
	}
}
