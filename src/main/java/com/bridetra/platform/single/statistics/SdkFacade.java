/*
 * Forwards app lifecycle and custom events to DKGameSDK, and posts action logs and recommendation
 * statistics to the SDK servers. Most DKGameSDK calls are made twice, once with SDK_APPKEY and
 * once with the statistics key, so both keys receive the same session data. Server requests go
 * through NetworkManager with a fresh ResponseCallback that only logs the outcome, and nothing is
 * returned to callers. The single instance is created lazily under synchronization.
 */
package com.bridetra.platform.single.statistics;

import android.content.Context;
import android.util.Base64;

import com.bridetra.game.DKGameSDK;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.SdkConstants;

import org.json.JSONObject;

public class SdkFacade {

	private static SdkFacade instance = null;

	private Logger logger = Logger.getLogger(SdkFacade.class
			.getSimpleName());

	private SdkFacade() {
	}

	public static synchronized SdkFacade getInstance() {
		if (instance == null) {
			instance = new SdkFacade();
		}
		return instance;
	}

	/**
	 * Logs the error message on failure and the response on success; progress and status are
	 * ignored.
	 */
	private class ResponseCallback implements ResponseListener {

		@Override
		public void onProgress(long downloaded, long total, int requestId) {

		}

		@Override
		public void onFailure(int requestTag, int requestId, int errCode,
				String errMsg) {
			Logger.getLogger(getClass().getName())
					.info(errMsg);

		}

		@Override
		public void onSuccess(int requestTag, ResponseData data, int requestId) {
			Logger.getLogger(getClass().getName())
					.info("responseData = "
							+ data.toString());

		}

		@Override
		public void onStatus(DownloadState state, int requestId) {
		}
	}

	/**
	 * Initializes and sets the channel for both keys, sets the version only for SDK_APPKEY, and
	 * switches on only the statistics key before logging the init event.
	 */
	public void init(Context context) {
		DKGameSDK.init(context.getApplicationContext(),
				DKSingleSDKSettings.SDK_APPKEY);
		DKGameSDK
				.init(context.getApplicationContext(), "YOUR_STAT_APP_KEY");
		DKGameSDK.setAppChannel(context.getApplicationContext(),
				DKSingleSDKSettings.SDK_APPID, true,
				DKSingleSDKSettings.SDK_APPKEY);
		DKGameSDK.setAppChannel(context.getApplicationContext(),
				DKSingleSDKSettings.SDK_APPID, true, "YOUR_STAT_APP_KEY");
		DKGameSDK.setAppVersionName("3.1.2",
				DKSingleSDKSettings.SDK_APPKEY);
		DKGameSDK.setOn(context.getApplicationContext(), "YOUR_STAT_APP_KEY");
		DKGameSDK.onEvent(context, "10001", "sdk Initialized.", 1,
				"YOUR_STAT_APP_KEY");
	}

	public void onPause(Context context) {

		DKGameSDK.onPause(context, "YOUR_STAT_APP_KEY");
		DKGameSDK.onPause(context, DKSingleSDKSettings.SDK_APPKEY);

	}

	public void onResume(Context context) {

		DKGameSDK.onResume(context, "YOUR_STAT_APP_KEY");
		DKGameSDK.onResume(context, DKSingleSDKSettings.SDK_APPKEY);

	}

	/**
	 * Events go only to the statistics key, each with a count of 1.
	 */
	public void onEvent(Context context, String id, String msg) {
		DKGameSDK.onEvent(context, id, msg, 1, "YOUR_STAT_APP_KEY");
	}

	public void sendAction(String action) {
		postAction(action);
	}

	/**
	 * 发送动作到sdk服务端
	 * 
	 * @param action
	 */
	private void postAction(String action) {
		// Returns without sending when SdkInitManager has no activity set, so actions sent before
		// initialization are dropped.
		if (SdkInitManager.getInstance().getActivity() == null) {
			return;
		}
		JSONObject postData = null;
		String url = "";
		// Stays empty, so duokuid is always sent blank. baiduid carries the stored oauthid, or an
		// empty string when none is saved.
		String platformUserId = "";
		String oauthId = "";
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(PlatformApiImpl.getInstance().getAppContext());
		oauthId = preferenceStore.getStringOrDefault("oauthid", "");

		postData = new JSONObject();

		try {

			postData.put("action", action);
			postData.put("appid", DKSingleSDKSettings.SDK_APPID);
			postData.put("deviceid",
					DeviceIdUtil.getDeviceId(PlatformApiImpl.getInstance()
							.getAppContext()));
			postData.put("sdkver", "danji_sdk_3.1.2");
			postData.put("channelid", DKSingleSDKSettings.SDK_CHANNELID);
			postData.put("net_status", NetworkUtils.getNetworkType(PlatformApiImpl
					.getInstance().getAppContext()));
			// Both MAC fields receive the same value from DeviceInfo.getMacAddress.
			postData.put("mac_wifi", DeviceInfo
					.getMacAddress(PlatformApiImpl.getInstance().getAppContext()));
			postData.put("mac_3g", DeviceInfo
					.getMacAddress(PlatformApiImpl.getInstance().getAppContext()));
			postData.put("baiduid", oauthId);
			postData.put("duokuid", platformUserId);
			postData.put("platform", "android");
			postData.put("carrierinfo", DeviceInfo
					.getOperatorName(PlatformApiImpl.getInstance().getAppContext()));

			// The action appears both in the query string and inside the JSON. data is the JSON
			// serialized, encoded as UTF-8 and then as Base64 with the DEFAULT flags.
			StringBuffer sb = new StringBuffer(SdkConstants.URL_BILOG);
			sb.append("?action=").append(action).append("&data=")
					.append(Base64.encodeToString(postData
							.toString().getBytes("utf-8"),
							Base64.DEFAULT));
			url = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Everything travels in the URL, so the request body is null.
		NetworkManager.getRequestSender().sendRequest(url,
				106, null, new ResponseCallback());

	}

	public void sendRecommendStatistics(String action, String packageIds,
			String uid, int num) {
		final String GAME_RECOMMEND_STATISTICS_URL = "http://gamesdk.sdkhost.example/standalone/GameRecommendStatistics";
		String url = "";
		url = GAME_RECOMMEND_STATISTICS_URL;
		// Unlike postAction, this puts the parameters in the request body built by ParamEncoder
		// rather than in the query string.
		String data = ParamEncoder.getInstance().buildRecommendParams(action, packageIds, uid, num);
		logger.trace(action + ":" + num + "\r\n");

		NetworkManager.getRequestSender().sendRequest(url,
				101, data, new ResponseCallback());
	}
}
