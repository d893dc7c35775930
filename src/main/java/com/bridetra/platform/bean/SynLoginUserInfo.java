package com.bridetra.platform.bean;

import com.bridetra.platform.util.DkNoProguard;

/**
 * The account that the platform keeps for the next automatic login: its name and token.
 */
public class SynLoginUserInfo implements DkNoProguard {
	private String username;
	private String dktoken;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDktoken() {
		return dktoken;
	}

	public void setDktoken(String dktoken) {
		this.dktoken = dktoken;
	}
}
