/*
 * Enumerates the three login states an account uid can be in.
 */
package com.bridetra.platform.entry;

import com.bridetra.platform.util.DkNoProguard;

public enum DkLoginStatus implements DkNoProguard{
	NotLogin, 
	AccountLogin,
	GuestLogin
}
