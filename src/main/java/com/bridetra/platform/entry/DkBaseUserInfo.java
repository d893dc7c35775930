package com.bridetra.platform.entry;

import com.bridetra.platform.util.DkNoProguard;

/**
 * The logged-in user as the game sees it: uid, user name and session id.
 */
public class DkBaseUserInfo implements DkNoProguard {
	private String uid;
	private String userName;
	private String sessionId;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
