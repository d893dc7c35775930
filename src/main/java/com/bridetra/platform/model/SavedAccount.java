package com.bridetra.platform.model;

/**
 * An account saved on the phone (LoginCache) for the next automatic login.
 */
public class SavedAccount {
	private String appId;
	private String appKey;
	private String uid;
	private String token;
	private String userName;
	private String loginType;
	private String bdUserId;
	private String postBduss;
	private String postBaidu91Uid;
	private String postBaidu91Token;
	private String baidu91RamSecKey;
	private String sessionKey;
	private String realName;
	private String sessionId;
	private String sessionSecret;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getBdUserId() {
		return bdUserId;
	}

	public void setBdUserId(String bdUserId) {
		this.bdUserId = bdUserId;
	}

	public String getPostBduss() {
		return postBduss;
	}

	public void setPostBduss(String postBduss) {
		this.postBduss = postBduss;
	}

	public String getPostBaidu91Uid() {
		return postBaidu91Uid;
	}

	public void setPostBaidu91Uid(String postBaidu91Uid) {
		this.postBaidu91Uid = postBaidu91Uid;
	}

	public String getPostBaidu91Token() {
		return postBaidu91Token;
	}

	public void setPostBaidu91Token(String postBaidu91Token) {
		this.postBaidu91Token = postBaidu91Token;
	}

	public String getBaidu91RamSecKey() {
		return baidu91RamSecKey;
	}

	public void setBaidu91RamSecKey(String baidu91RamSecKey) {
		this.baidu91RamSecKey = baidu91RamSecKey;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionSecret() {
		return sessionSecret;
	}

	public void setSessionSecret(String sessionSecret) {
		this.sessionSecret = sessionSecret;
	}

	// The saved file holds postbduss, bduserid, uid and token; the login controller reads them
	// under these names.

	public String getBduss() {
		return postBduss;
	}

	public String getLoginUin() {
		return bdUserId;
	}

	public String getIdentityToken() {
		return uid;
	}

	public String getAccessToken() {
		return token;
	}
}
