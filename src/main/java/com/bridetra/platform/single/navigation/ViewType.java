/*
 * Assigns each view a numeric id whose range marks its group: 101-117 are payment views, which
 * ContainerPresenter sends to its dispatcher, 200-201 are recommend views, 300-305 are account
 * views, and 1000 lies above them all.
 */
package com.bridetra.platform.single.navigation;

public enum ViewType {
	VT_PayMainBaseView(101), VT_PayMainSMSView(104),

	VT_PayCPWoShopView(105),

	VT_PayWoReadView(106), VT_PayMainOtherView(107),

	VT_PayMainPrepaidCardView(108), VT_PayMainGameCardView(109),

	VT_PayQuickpayView(110), VT_PayQuickpayDefaultView(111), VT_PayCMMMView(112),

	VT_PayCMGBView(113), 
	
	VT_PayYBKView(114),
	
	VT_PayVerifyIDView(115),
	
	VT_VerifyView(116),

	VT_PayMo9View(117),
	
	VT_RecommendMainView(200), VT_ApkUpgradeManagerView(201),

	VT_Accountlogin(300), VT_AccountPhoneFastReg(301), VT_AccountReg(302),
	VT_AccountForgetPwd(304), VT_AccountModifyPwd(305),VT_Type_MAX(1000);
	/**
	 * This id is what ContainerPresenter puts into the launch intent as "viewId".
	 */
	private final int viewId;

	private ViewType(int viewid) {
		this.viewId = viewid;
	}

	public int getViewId() {
		return this.viewId;
	}

}
