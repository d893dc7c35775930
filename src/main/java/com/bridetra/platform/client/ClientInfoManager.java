package com.bridetra.platform.client;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.util.PhoneInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the platform requests: the game and the phone (app id, app key,
 * channel, device), the logged-in session, then the request's own fields.
 */
public class ClientInfoManager {
	public static final String SDK_VERSION = "1.2.0";
	private static ClientInfoManager instance;

	public static synchronized ClientInfoManager getInstance() {
		if (instance == null) {
			instance = new ClientInfoManager();
		}
		return instance;
	}

	/**
	 * The common fields followed by the given name/value pairs.
	 */
	public String build(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			DkPlatformSettings settings = DkPlatform.getInstance().getGameSettings();
			json.put("appid", settings == null ? "" : settings.getAppid());
			json.put("appkey", settings == null ? "" : settings.getAppkey());
			json.put("channel", PhoneInfo.getMetaData("DUOKUSDK_CHANNEL"));
			json.put("imei", PhoneInfo.getImei());
			json.put("deviceid", PhoneInfo.getDeviceUniqueId());
			json.put("sdkversion", SDK_VERSION);
			json.put("gameversion", PhoneInfo.getVersionName());
			String uid = SessionManager.getInstance().getUid();
			json.put("userid", uid == null ? "" : uid);
			String sessionId = SessionManager.getInstance().getSessionId();
			json.put("sessionid", sessionId == null ? "" : sessionId);
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put(String.valueOf(pairs[i]), pairs[i + 1] == null ? "" : pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** Body of clientActive. */
	public String buildRequestBody() {
		return build();
	}

	/** Body of registerLogin: the registration message the phone sent. */
	public String buildRequestBody(String smsContent) {
		return build("sms", smsContent);
	}

	public String getClientParams() {
		return build();
	}

	public String getSecureParams() {
		return build();
	}

	public String buildBaiduLoginParams(String username, String password, String verifyCode,
			String signToken, String signSecret, String signExtra) {
		return build("username", username, "password", password, "verifycode", verifyCode,
				"signtoken", signToken, "signsecret", signSecret, "signextra", signExtra);
	}

	/** Body of queryPayChannelDetail: payflag 1 pays a price in kubi, 0 exchanges kubi for game coins. */
	public String buildPayChannelQuery(String payFlag, String amount, String exchangeRatio) {
		return build("payflag", payFlag, "amount", amount, "ratio", exchangeRatio);
	}

	public String buildKubiPayRequest(String orderId, String amount, String exchangeRatio, String payDesc) {
		return build("cporderid", orderId, "amount", amount, "ratio", exchangeRatio, "paydesc", payDesc);
	}

	public String buildGameOrderRequest(String orderId, String payFlag, String amount, String cardId,
			String cardAmount, String cardNumber, String cardPassword, String payDesc) {
		return build("cporderid", orderId, "payflag", payFlag, "amount", amount, "cardid", cardId,
				"cardamount", cardAmount, "cardnumber", cardNumber, "cardpassword", cardPassword, "paydesc", payDesc);
	}
}
