package com.bridetra.platform.single.network.response;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The third-party channels of request 147 (which are supported, the prepaid-card list and its
 * version, the discounts), the real-name flags, the guardian page and the WeChat plug-in's
 * version and address.
 */
public class ThirdPaySupportResponse extends BaseResponse {
	private String needVerify;
	private String verified;
	private String forceVerify;
	private String parentUrl;
	private int tencentPayType;
	private String tencentPayName;
	private int payToolsVersion;
	private String payToolsUrl;
	private Map<String, Boolean> payTypes = new LinkedHashMap<String, Boolean>();
	private String yeepayList;
	private String versionCode;
	private String alipayDiscount;
	private String tencentDiscount;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		needVerify = json.optString("isneedverify", "0");
		verified = json.optString("isverified", "0");
		forceVerify = json.optString("isforceverify", "0");
		parentUrl = json.optString("parenturl");
		tencentPayType = json.optInt("tencentpay_type");
		tencentPayName = json.optString("tencentpay_name");
		payToolsVersion = json.optInt("paytools_version");
		payToolsUrl = json.optString("paytools_url");
		JSONArray list = json.optJSONArray("channels");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			payTypes.put(c.getString("name"), c.optInt("support") == 1);
		}
		JSONArray cards = json.optJSONArray("yeepaylist");
		yeepayList = cards == null ? null : cards.toString();
		versionCode = json.optString("versioncode");
		alipayDiscount = json.optString("alipay_discount", "1.00");
		tencentDiscount = json.optString("tencentmm_discount", "1.00");
	}

	public String isNeedVerify() {
		return needVerify;
	}

	public String isVerified() {
		return verified;
	}

	public String isForceVerify() {
		return forceVerify;
	}

	public String getParentUrl() {
		return parentUrl;
	}

	public int getTencentPayType() {
		return tencentPayType;
	}

	public String getTencentPayName() {
		return tencentPayName;
	}

	public int getPayToolsVersion() {
		return payToolsVersion;
	}

	public String getPayToolsUrl() {
		return payToolsUrl;
	}

	/** Each channel's name and whether it is supported. */
	public Map<String, Boolean> getPayTypes() {
		return payTypes;
	}

	/** The prepaid-card amounts (yeepay), as the JSON array PayChannel reads. */
	public String getPayNames() {
		return yeepayList;
	}

	/** The version of the channel list. */
	public String getPayUrls() {
		return versionCode;
	}

	/** The alipay discount ("1.00": none). */
	public String getPayVersion() {
		return alipayDiscount;
	}

	/** The WeChat (tencentmm) discount ("1.00": none). */
	public String getPayExtras() {
		return tencentDiscount;
	}
}
