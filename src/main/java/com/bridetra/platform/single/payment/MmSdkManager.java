package com.bridetra.platform.single.payment;

import android.content.Context;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseCode;

/**
 * China Mobile MM billing. init starts the MM pay SDK with the game's MM app id and key; its answer
 * sets DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK, which offers the MM route in the cashier.
 */
public class MmSdkManager {
	private static MmSdkManager instance;
	private String appId;
	private String appKey;

	public static synchronized MmSdkManager getInstance() {
		if (instance == null) {
			instance = new MmSdkManager();
		}
		return instance;
	}

	public void init(Context context, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
		Purchase.getInstance().setAppInfo(appId, appKey);
		Purchase.getInstance().init(context, new OnPurchaseListener() {
			@Override
			public void onInitFinish(int code) {
				DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK = code == PurchaseCode.INIT_OK;
			}
		});
	}
}
