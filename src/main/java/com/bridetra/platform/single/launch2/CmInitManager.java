/*
 * Sends request 144 to ask which mobile billing services are supported, caches the flags, daily
 * limits and cashier settings in PrefsStore, and starts the supported SDKs. setSession, setMmData,
 * setGbData and setCallback should be called before start. If the result is missing or not zero,
 * or the request fails, it starts whichever SDKs have data set, without writing preferences. SDK
 * setup runs later through a Handler post, and the responded, *Requested and *Initialized flags
 * decide when callback.onComplete fires.
 */
package com.bridetra.platform.single.launch2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.bridetra.platform.single.bdpass.BaiduPassManager;
import com.bridetra.platform.single.callback.OnCompleteCallback;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.QueryInitCmFlagResult;
import com.bridetra.platform.single.payment.CmgbPayHandler;
import com.bridetra.platform.single.payment.MmSdkManager;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PrefsStore;

/**
 * 获取处理144请求
 *
 */
public class CmInitManager implements HttpCallback, ResponseCallback {
	/**
	 * Created lazily in the synchronized getInstance, so all callers share the fields below.
	 */
	private static CmInitManager instance = null;
	private Logger logger = Logger.getLogger(SmsChannelManager.class.getSimpleName());
	private String userId;
	private String sessionId;
	/**
	 * Must be set before a response arrives; onSuccess and onFailure call it without a null check.
	 */
	private OnCompleteCallback callback;
	/**
	 * Used for the device id, the operator check and the SDK setup; initGb casts it to Activity.
	 */
	private Context context = null;
	private DKCMMMData mmData;
	private DKCMGBData gbData;
	private PrefsStore prefs;
	
	/**
	 * elapsedRealtime values for timing logs: the request start, the response arrival, and the
	 * point after preferences are written.
	 */
	private long startTime;
	private long responseTime;
	private long endTime;

	private CmInitManager() {
	}

	/**
	 * 获取单例
	 * 
	 * @return 单例
	 */
	public static synchronized CmInitManager getInstance() {
		if (instance == null) {
			instance = new CmInitManager();
		}
		return instance;
	}

	/**
	 * 设置UserId，sessionId的值， using in start
	 * 
	 * @param userId
	 * @param sessionId
	 */
	public void setSession(String userId, String sessionId) {
		this.userId = userId;
		this.sessionId = sessionId;
	}

	/**
	 * 设置MM_SDK初始化数据
	 * 
	 * @param mmData
	 */
	public void setMmData(DKCMMMData mmData) {
		this.mmData = mmData;
	}

	/**
	 * 设置GAME_BASE初始化数据
	 * 
	 * @param gbData
	 */
	public void setGbData(DKCMGBData gbData) {
		this.gbData = gbData;
	}

	/**
	 * 设置回调，初始化完成后， 调用Callback的onComplete()
	 * 
	 * @param callback
	 */
	public void setCallback(OnCompleteCallback callback) {
		this.callback = callback;
	}

	/**
	 * 不新建线程，直接发送网络请求，根据返回结果进行Mm,Gb的初始化。
	 */
	@Override
	public void start(Context context) {
		// Kept because onSuccess, initMm and initGb read it after this method returns.
		this.context = context;
		// Assigned here because onSuccess writes through prefs.
		prefs = PrefsStore.getInstance(context);
		
        startTime = SystemClock.elapsedRealtime();
        logger.info("QueryInitCmFlag start" + startTime);
		
		// 144：查询移动 MM / GB 支持情况
		String param = UserSession.getInstance().buildRequest(
				144, new String[] { userId,
						sessionId });
		HttpClient2.getInstance().post("https://sdk.example/standalone/queryGbAndMmSupport",
				144, param, this);

	}

	/**
	 * onSuccess sets responded, initMm and initGb set the *Requested flags once the operator check
	 * passes, and the posted runnables set the *Initialized flags. None of these is ever reset, so
	 * a later start sees the earlier values.
	 */
	boolean responded = false;
	boolean mmInitialized = false;
	boolean gbInitialized = false;
	boolean mmRequested = false;
	boolean gbRequested = false;
	
	/**
	 * 取得json, 设置Mm,Gb初始化信息。
	 */
	@Override
	public void onSuccess(int tag, BaseResponse resp, int requestId) {
		if (tag == 144) {
			responseTime = SystemClock.elapsedRealtime();
			logger.info("QueryInitCmFlag  res" + (responseTime - startTime));
			
			QueryInitCmFlagResult cmResp = (QueryInitCmFlagResult)resp;
			// cmResp and resp are the same object, so the null check on cmResp also guards
			// resp.getResultCode().
			if(cmResp != null && resp.getResultCode() == 0){
    			String deviceId = DeviceUtil2.getDeviceId(context);
				int mm = cmResp.getMmSupport();
    			// Support is stored as 1 only when MM data was supplied and the server reports 1;
    			// a supported service with no local data is recorded as 0.
    			if (mmData != null && mm == 1) {
    				prefs.putInt("dk_flag_support_mm", 1);
    				prefs.putInt(DateUtils.buildKey(deviceId, "MM"), cmResp.getMmDayMax());
    				
    				initMm(mmData);

    			}else{
    				prefs.putInt("dk_flag_support_mm", 0);
    			}
    			
    			int gb = cmResp.getGbSupport();
				if (gbData != null && gb == 1) {
    				// init GAME_BASE
    				prefs.putInt("dk_flag_support_gb_sdk", 1);
    				prefs.putInt(DateUtils.buildKey(deviceId, "gb_sdk"), cmResp.getGbDayMax());
    				initGb(gbData);
					
				}else{
					prefs.putInt("dk_flag_support_gb_sdk", 0);
				}
    			
    			int ybkcm = cmResp.getYbkSupport();
				// Unlike MM and GB, this needs no local data and starts no SDK.
				if (ybkcm == 1) {
    				prefs.putInt("dk_flag_support_ybk_sdk", 1);
    				prefs.putInt(DateUtils.buildKey(deviceId, "ybkcm"), cmResp.getGbDayMax());
					
				}else{
					prefs.putInt("dk_flag_support_ybk_sdk", 0);
				}
    			
    			//打折计费的顺序
    			prefs.putString("dk_sequence_of_mobile_billing", cmResp.getSequence());
    			prefs.putString("payorder_discount", cmResp.getPayorderDiscount());
    			prefs.putString("pay_show", cmResp.getPayShow());
    			prefs.putString("pay_show_second", cmResp.getPayShowSecond());
    			logger.debug("打折计费顺序："+ cmResp.getPayorderDiscount() +" 一级收银台:"+cmResp.getPayShow() + " 二级收银台："+ cmResp.getPayShowSecond());
    			
    			// Writes a static field of BaiduPassManager directly from the response.
    			BaiduPassManager.ACCOUNT_TYPE_UNSET = cmResp.isQuickPlayed();
			}else{
				// Falls back to starting whatever SDK data was set; the support flags and cashier
				// settings keep their previous values.
				handleQueryFailure();				
			}
			
			endTime = SystemClock.elapsedRealtime();
			logger.info("QueryInitCmFlag callback" + (endTime - responseTime));
			
			responded = true;
			
            // If neither or only one SDK was requested, onComplete fires here, and the posted
            // runnable's own check fails afterwards. If both were requested, it fires here only
            // when both runnables have already run; otherwise the later runnable fires it.
            if (mmRequested && gbRequested) {
                if (mmInitialized && gbInitialized) {
                    callback.onComplete();
                }
            } else {
                callback.onComplete();
            }
		}
	}

	@Override
	public void onError(HttpError error, int requestId) {

	}

	@Override
	public void onProgress(long current, long total, int requestId) {

	}

	@Override
	public void onFailure(int tag, int requestId, int code, String message) {
		// The fallback inits are only posted, so onComplete runs before they finish; with
		// responded still false, their runnables do not call it again.
		if (tag == 144) {
			handleQueryFailure();
			callback.onComplete();
		}
	}

	/**
	 * Public, but initMm and initGb still skip operators other than "cm".
	 */
	public void handleQueryFailure(){
		if (mmData != null) {
			logger.debug("tag 144 request failure and china mobile mm is init");
			initMm(mmData);
		}

		if (gbData != null) {
			logger.debug("tag 144 request failure and china mobile gameBase is init");
			initGb(gbData);
		}else{
			logger.debug("tag 144 request failure , china mobile mm and gameBase both nil~~~~~~~~~~");
		}
	}
	
	private void initMm(final DKCMMMData mmData) {

		// Only for operator "cm"; otherwise mmRequested stays false and the completion check in
		// onSuccess does not wait for MM.
		if (!"cm".equals(DeviceUtil2.getOperator(context))) {
			return;
		}
		
		mmRequested = true;
		final long currentTime = System.currentTimeMillis();
        logger.info("QueryInitCmFlag MM:" + currentTime);

		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one; the SDK init runs after the current message finishes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				logger.debug("initMM ");
				MmSdkManager.getInstance().init(context, mmData.getMMid(), mmData.getMMkey());
				long endTime = System.currentTimeMillis();
                logger.info("QueryInitCmFlag MM cost" + (endTime - currentTime));

				mmInitialized = true;
                
                // Completes only after the response arrived and GB has finished too; when GB was
                // never requested, gbInitialized stays false and onSuccess has already completed.
                if(responded && gbInitialized){
                    callback.onComplete();
                }
			}
		});

	}

	private void initGb(final DKCMGBData gbData) {

		if (!"cm".equals(DeviceUtil2.getOperator(context))) {
			return;
		}
		
		gbRequested = true;
		final long currentTime = System.currentTimeMillis();
        logger.info("QueryInitCmFlag gb:" + currentTime);

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				logger.debug("initGBSDK ");
				// context must be an Activity here, or the cast throws ClassCastException.
				CmgbPayHandler.getInstance((Activity) context).initSdk(new String[] { gbData.getGameName(), gbData.getCpName(), gbData.getCpServerNum() });
				long endTime = System.currentTimeMillis();
                logger.info("QueryInitCmFlag  gb cost" + (endTime - currentTime));
                gbInitialized = true;
                
                if(responded && mmInitialized){
                    callback.onComplete();
                }
			}
		});

	}
	
}
