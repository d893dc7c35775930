package com.bridetra.platform.single.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A player account as the dk_user table keeps it (UserDatabase), plus the profile fields that the
 * account initialisation hands over. userState 2 is the signed-in account; accountType 1 is an
 * account that still has to be completed.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String sessionId;
	private String phoneNumber;
	private String kubi;
	private int registType;
	private Date logoutTime;
	private int userState;
	private int loginType;
	private Date loginMarkTime;
	private String nickName;
	private int accountType;
	private String avatar;
	private int level;
	private int vipLevel;
	private String balance;
	private String pkey;
	private String userLevel;

	public UserInfo() {
	}

	public UserInfo(String userId, String userName, String nickName, String avatar, int level,
			int vipLevel, String balance) {
		this.userId = userId;
		this.userName = userName;
		this.nickName = nickName;
		this.avatar = avatar;
		this.level = level;
		this.vipLevel = vipLevel;
		this.balance = balance;
	}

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

	public String getKubi() {
		return kubi;
	}

	public void setKubi(String kubi) {
		this.kubi = kubi;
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

	public Date getLoginMarkTime() {
		return loginMarkTime;
	}

	public void setLoginMarkTime(Date loginMarkTime) {
		this.loginMarkTime = loginMarkTime;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getLevel() {
		return level;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public String getBalance() {
		return balance;
	}

	public void setPkey(String pkey) {
		this.pkey = pkey;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
}
