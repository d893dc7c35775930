/*
 * Answers session questions by reading user records from the store that StoreProvider returns, and
 * keeps no user state of its own. One lazily created instance serves every caller. Each query asks
 * the store again, so results match what the store holds at the time of the call. The active user
 * is the record with state 2, and a guest is the record with state 1.
 */
package com.bridetra.platform.manager;

import com.bridetra.platform.entry.DkBaseUserInfo;
import com.bridetra.platform.entry.DkLoginStatus;
import com.bridetra.platform.user.UserInfo;
import com.bridetra.platform.userstore.StoreProvider;

import java.util.List;

public class SessionManager implements UserService {

	/**
	 * Created on the first getInstance call; the synchronized getter stops concurrent first calls
	 * from building two instances.
	 */
	private static SessionManager instance;
	
	/**
	 * 单例
	 */
	private SessionManager() {};
	
	/**
	 * 获取单例对象
	 *
	 */
	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}
	
	@Override
	public boolean isLoggedIn() {
		// True only when a state-2 user exists, so a guest alone does not count as logged in.
		if(getActiveUserInfo()!=null)
			return true;
		return false;
	}
	
	/**
	 * 获取当前处于Active状态的用户信息
	 * @return 获取正在登录的用户信息，若返回null，则说明当前没有处于登录状态的用户
	 */
	private DkBaseUserInfo getActiveUserInfo() {
		DkBaseUserInfo userInfo = null;
		// 2 为正式账户
		userInfo = StoreProvider.getStore().findUserByState(2);
		return userInfo;
	}
	
	@Override
	public String getSessionId(){
		String sessionId = null;
		// Each getter does its own store lookup, so separate calls can see different users if the
		// store changes between them.
		DkBaseUserInfo userInfo = getActiveUserInfo(); 
		if (userInfo != null ) {
			sessionId = userInfo.getSessionId();
		}
		return sessionId;
	}

	@Override
	public String getUid(){
		String uid = null;
		DkBaseUserInfo userInfo = getActiveUserInfo();
		if (userInfo != null) {
			uid = userInfo.getUid();
		}
		return uid;
	}
	
	@Override
	public String getUserName(){
		String userName = null;
		DkBaseUserInfo userInfo = getActiveUserInfo();
		if(userInfo!=null){
			userName = userInfo.getUserName();
		}
		return userName;
	}
	
	/**
	 * @return 获取当前处于active状态的用户信息
	 */
	@Override
	public DkBaseUserInfo getCurrentUserInfo(){
		DkBaseUserInfo userInfo = getActiveUserInfo();
		if(userInfo != null){
			return userInfo;
		}
		return null;
	}
	

	@Override
	public boolean hasSession(String pkgName) {
		String sessionId = StoreProvider.getStore().getPhoneNumber(pkgName);
		// A null, empty or whitespace-only value counts as no session.
		if(sessionId!= null && !sessionId.trim().equals("")){
			return true;
		}
		return false;
	}
	
	@Override
	public synchronized void logout() {
		StoreProvider.getStore().expireLoggedInUsers();
	}
	
	@Override
	public DkLoginStatus getLoginStatus(String uid) {
		DkLoginStatus state = null;
		// State 1 gives GuestLogin, 2 gives AccountLogin and 3 gives NotLogin; any other value
		// leaves the result null.
		switch (StoreProvider.getStore().getUserState(uid)) {
		case 1:
			state = DkLoginStatus.GuestLogin;
			break;
		case 2:
			state = DkLoginStatus.AccountLogin;
			break;
		case 3:
			state = DkLoginStatus.NotLogin;
		default:
			break;
		}
		return state;
	}
	
	public DkBaseUserInfo getGuestInfo() {
		// 1 为游客
		return StoreProvider.getStore().findUserByState(1);
	}
	
	@Override
	public String getCurrentUid() {
		return StoreProvider.getStore().getLastUserId();
	}

	@Override
	public DkBaseUserInfo getUserInfo(String uid) {
		// Only uid, user name and session id are copied from the stored record.
		DkBaseUserInfo userInfo = new DkBaseUserInfo();
		UserInfo ui = StoreProvider.getStore().findUserById(uid);
		if(null == ui)
			return null;
		userInfo.setUid(uid);
		userInfo.setUserName(ui.getUserName());
		userInfo.setSessionId(ui.getSessionId());
		return userInfo;
	}
	
	@Override
	public UserInfo getAccount(String userName) {
		return StoreProvider.getStore().findUserById(userName);
	}
	
	public List<DkBaseUserInfo> getAllUserInfos(){
		return StoreProvider.getStore().listLoggedInUsers();
	}

	public synchronized int getLoginType(String uid) {
		// Locks the same instance as logout, so these two store changes never overlap.
		return StoreProvider.getStore().deleteUser(uid);
	}
	
	

}
