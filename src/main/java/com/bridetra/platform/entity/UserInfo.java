package com.bridetra.platform.entity;

import com.bridetra.platform.model.ResponseData;

/**
 * Reply to an account login or registration: the login name, its Baidu session (bduss), login
 * uin and real name.
 */
public class UserInfo extends ResponseData {

	public String getLoginName() {
		return get("loginname");
	}

	public String getBduss() {
		return get("bduss");
	}

	public String getLoginUin() {
		return get("loginuin");
	}

	public String getRealName() {
		return get("realname");
	}
}
