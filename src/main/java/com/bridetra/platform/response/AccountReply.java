package com.bridetra.platform.response;

import com.bridetra.platform.j.ServerReply;

/**
 * Reply to a login or a registration: the account, its session and its state.
 */
public class AccountReply extends ServerReply {

	public String getLoginStatus() {
		return get("loginstatus");
	}

	public String getUserId() {
		return get("userid");
	}

	public String getUserName() {
		return get("username");
	}

	public String getSessionId() {
		return get("sessionid");
	}

	public String getPhoneNumber() {
		return get("phonenumber");
	}

	public int getRegistType() {
		return data.optInt("registtype", 0);
	}

	public String getRemainKuBi() {
		return get("kubi");
	}

	public String getAcceptTime() {
		return get("accepttime");
	}
}
