/*
 * A callback that sets up the passport account library (SapiAccountManager) from AccountCache's
 * PassportInfo, and does so from both onStop and onFinish. Subclasses supply onStart and onResult.
 * cancel is final and empty, so a subclass cannot make this cancellable.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;

/**
 * 百度通行证初始化
 */
public abstract class PassportSdkComponent extends MainThreadCallback {

	public PassportSdkComponent(Context context) {
		super(context);
	}

	@Override
	protected abstract void onResult(Context context, int code, String msg);
	
	@Override
	protected abstract void onStart(Context context);

	/**
	 * 不能取消行为
	 */
	@Override
	public final void cancel() {
	}
	
    @Override
    protected void onStop(Context context) {
        initPassport(context);
    }

    @Override
    protected void onFinish(Context context) {
        initPassport(context);
    }

    /**
     * If no PassportInfo is cached, logs and returns without setting up the library. Otherwise it
     * builds an online-environment configuration with quick user enabled, and turns on debug only
     * when SdkConstants.domain is the debug domain.
     */
    private void initPassport(Context context) {
        //用百度账号sdk的appkey等参数初始化
        PassportInfo passportInfo = AccountCache.getInstance().getPassportInfo();
        if (null == passportInfo) {
            Logger.info("BaiduPlatformSDK", "baidu passport init failed");
            return;
        }

        Logger.info("BaiduPlatformSDK", "baidu passport init");
        SapiConfiguration sapiConfiguration = new SapiConfiguration.Builder(context)
                .setProductLineInfo(
                        passportInfo.getTpl(),
                        passportInfo.getAppId(),
                        passportInfo.getAppKey())
                .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                .enableQuickUser(true)
                .debug(SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG)
                .build();

        //调用初始化
        SapiAccountManager.getInstance().init(sapiConfiguration);
    }
}
