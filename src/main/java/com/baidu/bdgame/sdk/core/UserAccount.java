/*
 * Mutable record of one logged-in account: its session Token plus user ids, names, bduss, OAuth
 * data, and guest and third-party flags. SessionManager compares two records by user id, session
 * and guest state. toPlatformUser copies the record into the public BDPlatformUser, choosing the
 * user type and display name from the session type and flags. guest defaults to false, so a fresh
 * record counts as a full member.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 用户帐号。
 *
 */
public class UserAccount {
	/**
	 * isSameSession and toPlatformUser dereference this, so it must be set before either is
	 * called.
	 */
	private Token session;
	private boolean bound = false;
	private String userId;
	private String accountName;
	private String userName;
	private boolean verified = false;
	private String loginName;
	private String bduss;
	private String oauthAccessToken;
	private String oauthUid;
	private boolean guest;
	private boolean thirdParty = false;
	private String thirdPartyToken;

	public String getBduss() {
		return bduss;
	}

	public void setBduss(String bduss) {
		this.bduss = bduss;
	}

	public void setOauthUid(String oauthUid) {
		this.oauthUid = oauthUid;
	}

	public boolean isBound() {
		return bound;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isVerified() {
		return verified;
	}

	/**
	 * 设置登录名。
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * 取得登录名。
	 */
	public String getLoginName() {
		return loginName;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public void setOauthAccessToken(String oauthAccessToken) {
		this.oauthAccessToken = oauthAccessToken;
	}

	public Token getSession() {
		return session;
	}

	public void setSession(Token session) {
		this.session = session;
	}

	public String getOauthAccessToken() {
		return oauthAccessToken;
	}

	public void setThirdPartyToken(String thirdPartyToken) {
		this.thirdPartyToken = thirdPartyToken;
	}

	public boolean isGuest() {
		return guest;
	}

	/**
	 * Simply the negation of guest, with no separate state behind it.
	 */
	public boolean isFullMember() {
		return !guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isThirdParty() {
		return thirdParty;
	}

	public void setThirdParty(boolean thirdParty) {
		this.thirdParty = thirdParty;
	}

	public String getThirdPartyToken() {
		return thirdPartyToken;
	}

	public boolean isSameSession(UserAccount that) {
		// A null argument gives false, but the receiver's own session must be non-null.
		if (that == null) {
			return false;
		}
		return this.session.isSameToken(that.getSession());
	}

	public BDPlatformUser toPlatformUser(Context context) {
		BDPlatformUser platformUser = new BDPlatformUser();
		platformUser.setUid(this.session.getUid());
		BDPlatformUser.UserType userType = BDPlatformUser.UserType.Unknown;
		// Session type 0 maps to Baidu, 1 to Bridetra and 2 to _91; any other value leaves the user
		// type Unknown.
		int sessionType = this.session.getType();
		if (sessionType == 0) {
			userType = BDPlatformUser.UserType.Baidu;
		}
		if (sessionType == 1) {
			userType = BDPlatformUser.UserType.Bridetra;
		}
		if (sessionType == 2) {
			userType = BDPlatformUser.UserType._91;
		}
		platformUser.setUserType(userType);
		platformUser.setBaiduOAuthAccessToken(this.oauthAccessToken);
		platformUser.setGuest(this.guest);
		// A guest always shows the localized guest label and ignores any names the record holds.
		if (this.guest) {
			String guestDisplayName = context.getString(ResourceUtil.getStringId(context, "bdp_account_autologin_guest"));
			platformUser.setDisplayName(guestDisplayName);
		} else {
			String displayName = getDisplayName();
			platformUser.setDisplayName(displayName);
		}
		platformUser.setThirdPartyUser(this.thirdParty);
		platformUser.setBaiduOAuthUid(this.oauthUid);
		// Bduss and account name are copied only for session type 0.
		if (sessionType == 0) {
			platformUser.setBaiduBDUSS(this.bduss);
			platformUser.setBaiduAccountName(this.accountName);
		}
		return platformUser;
	}

	public String getDisplayName() {
		// The priority is third-party token, then user name, then account name. For example, with
		// no third-party token and an empty user name, accountName is used.
		String displayName = "";
		if (!TextUtils.isEmpty(getThirdPartyToken())) {
			displayName = getThirdPartyToken();
		} else if (!TextUtils.isEmpty(getUserName())) {
			displayName = getUserName();
		} else if (!TextUtils.isEmpty(getAccountName())) {
			displayName = getAccountName();
		}
		// Masking applies to whichever source won, so a phone number stored as a user name is
		// masked too.
		if (PhoneDialer.isPhoneNumber(displayName)) {
			return PhoneDialer.maskPhoneNumber(displayName);
		}
		return displayName;
	}
}
