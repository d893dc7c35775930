package com.bridetra.platform.account;

import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.user.UserInfo;

/**
 * The logged-in account as the screens show it.
 */
public class AccountManager {
	private static AccountManager instance;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public String getUserName() {
		return SessionManager.getInstance().getUserName();
	}

	/**
	 * The balance stored with the logged-in account, "0" when none is known.
	 */
	public String getKubiBalance() {
		String uid = SessionManager.getInstance().getUid();
		UserInfo user = uid == null ? null : SessionManager.getInstance().getAccount(uid);
		if (user == null || user.getRemainKuBi() == null || user.getRemainKuBi().equals("")) {
			return "0";
		}
		return user.getRemainKuBi();
	}

	public String getDisplayName(String userName) {
		return userName == null ? "" : userName;
	}
}
