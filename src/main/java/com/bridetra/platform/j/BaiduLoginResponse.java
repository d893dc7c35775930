package com.bridetra.platform.j;

import com.bridetra.platform.response.AccountReply;

/**
 * Reply to baiduLogin: the account, or a captcha to answer (verify image URL and its sign fields).
 */
public class BaiduLoginResponse extends AccountReply {

	public String getVerifyImageUrl() {
		return get("verifyimageurl");
	}

	public String getErrorString() {
		return get("errorstring");
	}

	public String getSignToken() {
		return get("signtoken");
	}

	public String getSignSecret() {
		return get("signsecret");
	}

	public String getSignExtra() {
		return get("signextra");
	}
}
