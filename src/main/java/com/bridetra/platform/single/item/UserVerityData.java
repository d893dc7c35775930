package com.bridetra.platform.single.item;

import com.bridetra.platform.single.network.response.ResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's real-name certification (answer to request 156, or the H5 page's result): whether the
 * user is certified ("0": not yet), the ID card, phone and name on record, the certification type,
 * whether the cashier may be entered, and the dialog's title and comment. Keys as the H5 page
 * sends them.
 */
public class UserVerityData extends ResponseData {

	private String realNameAuth;
	private String userIdCard;
	private String userPhoneNum;
	private String userRealName;
	private String certificationType;
	private String enterCashier;
	private String comment;
	private String title;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		realNameAuth = json.optString("IsRealNameAuth");
		userIdCard = json.optString("UserIdCard");
		userPhoneNum = json.optString("UserPhoneNum");
		userRealName = json.optString("UserRealName");
		certificationType = json.optString("CertificationType");
		enterCashier = json.optString("IsEnterCashier");
		comment = json.optString("Comment");
		title = json.optString("Title");
	}

	public String getRealNameAuth() {
		return realNameAuth;
	}

	public void setRealNameAuth(String realNameAuth) {
		this.realNameAuth = realNameAuth;
	}

	/**
	 * Same value as getRealNameAuth.
	 */
	public String getIsRealNameAuth() {
		return realNameAuth;
	}

	public String getUserIdCard() {
		return userIdCard;
	}

	public String getUserPhoneNum() {
		return userPhoneNum;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public String getCertificationType() {
		return certificationType;
	}

	public String getEnterCashier() {
		return enterCashier;
	}

	public void setEnterCashier(String enterCashier) {
		this.enterCashier = enterCashier;
	}

	/**
	 * Same value as getEnterCashier.
	 */
	public String getIsEnterCashier() {
		return enterCashier;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
