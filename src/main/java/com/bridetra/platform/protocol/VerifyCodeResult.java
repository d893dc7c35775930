package com.bridetra.platform.protocol;

import com.bridetra.platform.j.ServerReply;

/**
 * Reply to a verify-code request: the code sent by SMS, its phone number and when it was accepted.
 */
public class VerifyCodeResult extends ServerReply {

	public String getVerifyCode() {
		return get("verifycode");
	}

	public String getPhoneNumber() {
		return get("phonenumber");
	}

	public String getAcceptTime() {
		return get("accepttime");
	}
}
