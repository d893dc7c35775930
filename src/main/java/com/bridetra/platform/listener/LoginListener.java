package com.bridetra.platform.listener;

import com.bridetra.platform.controller.LoginStatus;
import com.bridetra.platform.model.ResponseData;

/**
 * Hears a login request go: its status, its reply, its progress and its error.
 */
public interface LoginListener {
	void onLoginStatus(LoginStatus status, int sessionType);

	void onLoginResponse(int session, ResponseData response, int request);

	void onProgress(long current, long total, int request);

	void onLoginError(int status, int sessionType, int request, String message);
}
