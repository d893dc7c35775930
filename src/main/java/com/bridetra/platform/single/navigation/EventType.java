/*
 * Kinds of events that views raise and the presenter or view stack forwards;
 * ViewStackManager.handleEvent acts only on ET_BackToLastView and ignores the rest.
 */
package com.bridetra.platform.single.navigation;

public enum EventType {
	 ET_DoUserLoginAction,
	 ET_GOLoginView,
	 ET_BackToLastView,
	 ET_ConfirmSendSMS,
	 ET_GOAlipayView,
	 ET_GOWoReaderView,
	 ET_GOCPWoShopView,
	 ET_UploadYeeCardPay, 
	 ET_UploadEndPay,
	 ET_StartYeeCardPay,
	 ET_EndYeeCardPay,
	 ET_UploadGameCardPay,
	 ET_UploadGameCardPayEnd,
	 ET_StartGameCardPay,
	 ET_EndGameCardPay,
	 ET_ControlMainPayView,
	 ET_TransverseToOther,
	 ET_TransverseToSMS,
	 ET_GOCMMMView,
	 ET_GOCMGBView,
	 ET_GOTencentMMView,
	 ET_CM_YBK_VIEW;
}
