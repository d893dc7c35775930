package com.bridetra.platform.model;

import com.bridetra.platform.j.ServerReply;

/**
 * Reply to findPassword: bindmobile 1 with the bound number, 2 when no phone is bound.
 */
public class FindPwdResult extends ServerReply {

	public int getBindMobile() {
		return data.optInt("bindmobile", 0);
	}

	public String getMobileNumber() {
		return get("mobilenumber");
	}
}
