/*
 * Declares the contract a payment back end offers the SDK: setup and teardown calls (init or
 * initWithSettings, setup, refresh, release, destroy), purchases through pay and recharge, balance
 * queries, and account actions such as login, account switching, the user center and the exit
 * dialog. Methods that take an IDKSDKCallBack report their outcome through it, while isLoggedIn
 * answers directly as a boolean.
 */
package com.bridetra.platform.single.service;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.PayCallback;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.GamePropsInfo;

public interface PaymentService {
	
	public void init(Activity activity);
	
	/**
	 * Receives a PayCallback once at setup, unlike pay and recharge, which take an IDKSDKCallBack
	 * on each call.
	 */
	public void initWithSettings(Activity activity,boolean isFriendsEnable, DKPlatformSettings.SdkMode mode, DKCMMMData data,
			DKCMGBData gbData, PayCallback payCallback) ;
	
	public void release();
	
	public void pay(Context context,GamePropsInfo propsInfo,DKCMMdoData data,DKCMMMData mmData,DKCMGBData gbData,IDKSDKCallBack callback);

	public void login(Activity context,IDKSDKCallBack callback);
	
	public boolean isLoggedIn(Activity context);

	public void recharge(Context context, String propstype, int paynumber,
			IDKSDKCallBack iDKSDKCallBack);

	public void queryBalance(Context context, IDKSDKCallBack callback);

	public void switchAccount(Activity context,IDKSDKCallBack callback);

	public void showUserCenter(Activity context,IDKSDKCallBack callback);

	public void showExitDialog(Activity activity, IDKSDKCallBack exitListener);

	public void destroy();

	public void setup(Context applicationContext);

	public void refresh(Context applicationContext);
	

}
