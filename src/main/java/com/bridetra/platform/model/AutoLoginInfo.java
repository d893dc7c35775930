package com.bridetra.platform.model;

/**
 * The account that the auto-login view shows while it logs in.
 */
public class AutoLoginInfo {
	private String userName;
	private int loginType;

	public String getUserName() {
		return userName;
	}

	public void setUsername(String userName) {
		this.userName = userName;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
}
