/*
 * Declares user storage: saving a UserInfo, and reading users by id, by an int state, or the last
 * one.
 */
package com.bridetra.platform.single.db;

import com.bridetra.platform.single.account.UserSession;
import com.bridetra.platform.single.bean.UserInfo;

public interface UserDao {
	String getLastUserId();
	int saveUser(UserInfo user);
	UserSession getLoginUserByState(int state);
	UserInfo getUserById(String userId);
	UserInfo getUserByState(int state);
	UserInfo getLastUser();
}
