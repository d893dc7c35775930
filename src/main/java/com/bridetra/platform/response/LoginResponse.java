package com.bridetra.platform.response;

import com.bridetra.platform.model.ResponseData;

/**
 * Reply to a login with a stored session: the Baidu session, the user-centre uid and the phone.
 */
public class LoginResponse extends ResponseData {

	public String getBduss() {
		return get("bduss");
	}

	public String getUserCenterUid() {
		return get("usercenteruid");
	}

	public String getMobile() {
		return get("mobile");
	}
}
