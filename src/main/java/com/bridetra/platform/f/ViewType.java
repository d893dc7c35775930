package com.bridetra.platform.f;

/**
 * The online platform's views that the view handler shows.
 */
public enum ViewType {
	VT_AuToLoginView, VT_BDUserLoginView, VT_RegLicence, VT_UserFindPwdView, VT_UserFindPsdHintView,
	VT_DeskToolsAccountView, VT_DeskToolsActView, VT_DeskToolsMessageView
}
