/*
 * Declares the user and session queries LoginManager delegates to; there the implementation comes
 * from SessionManager.getInstance.
 */
package com.bridetra.platform.manager;

import com.bridetra.platform.entry.DkBaseUserInfo;
import com.bridetra.platform.entry.DkLoginStatus;
import com.bridetra.platform.user.UserInfo;

public interface UserService {

	public boolean isLoggedIn();
	
	public String getSessionId();
	
	public String getUid();
	
	public String getUserName();
	
	public DkBaseUserInfo getCurrentUserInfo();
	
	/**
	 * LoginManager.isPhoneBound calls this with the current uid.
	 */
	public boolean hasSession(String sessionId);
	
	public void logout();
	
	public DkLoginStatus getLoginStatus(String uid);
	
	public String getCurrentUid();
	
	public DkBaseUserInfo getUserInfo(String uid);
	
	public UserInfo getAccount(String userName);
}
