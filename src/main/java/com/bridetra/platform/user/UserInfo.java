package com.bridetra.platform.user;

import java.util.Date;

/**
 * One row of the user store (dk_user): the account, its session and its state.
 * userState: 1 guest, 2 logged in, 3 logged out; loginType: 1 platform account, 2 Baidu account.
 */
public class UserInfo {
	private String userId;
	private String userName;
	private String sessionId;
	private String phoneNumber;
	private String remainKuBi;
	private int registType;
	private Date logoutTime;
	private int userState;
	private int loginType;
	private Date expireTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRemainKuBi() {
		return remainKuBi;
	}

	public void setRemainKuBi(String remainKuBi) {
		this.remainKuBi = remainKuBi;
	}

	public int getRegistType() {
		return registType;
	}

	public void setRegistType(int registType) {
		this.registType = registType;
	}

	public Date getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(Date logoutTime) {
		this.logoutTime = logoutTime;
	}

	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}
}
