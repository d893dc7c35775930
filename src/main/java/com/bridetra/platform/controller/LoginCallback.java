package com.bridetra.platform.controller;

/**
 * Result of a login or registration: code 1021 (logged in), 1022 (failed), 1004 (session
 * expired), 2001/2002 (registered or not), with the login name, uin, Baidu session, the
 * caller's request code and the real name or phone.
 */
public interface LoginCallback {
	void onResult(int code, String loginName, String loginUin, String bduss, int requestCode, String extra);
}
