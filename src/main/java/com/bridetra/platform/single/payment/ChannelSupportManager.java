/*
 * Fetches the game's SMS pay channel settings from the server, stores them in shared preferences
 * and decides whether the MM and GB SDKs get initialised. Callers set the game id, channel code
 * and optional MM/GB data first. Then they call initialize, which sends request 141, or
 * queryGbAndMmSupport, which sends request 144. Both requests answer through onTaskResult or
 * onError, which branch on that task code. The context and preferences are shared fields that the
 * most recent request method sets. Flag values written are 1 for supported and 2 for not
 * supported.
 */
package com.bridetra.platform.single.payment;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.callback.PayCallback;
import com.bridetra.platform.single.channel.SmsChannelStore;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.NetworkServiceHolder;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.MobilePayChannelResult;
import com.bridetra.platform.single.util.AppInfo;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.SharedPrefs;

import java.util.ArrayList;

/**
 * 用来初始化各个通道的支持信息
 */
public class ChannelSupportManager implements DownloadListener, PayInitializer {

	/**
	 * Lazily created single instance; getInstance is synchronized so concurrent first calls still
	 * create only one.
	 */
	private static ChannelSupportManager instance;
	private SharedPrefs preferences;
	private String gameId;
	private String channelCode;
	private DKCMMMData mmData;
	private DKCMGBData gbData;

	private ChannelSupportManager() {

	}

	// 内部用的日志工具对象
	private Logger logger = Logger.getLogger(ChannelSupportManager.class
			.getSimpleName());
	
	public static synchronized ChannelSupportManager getInstance() {
		if (null == instance) {
			instance = new ChannelSupportManager();
		}
		return instance;
	}

	/**
	 * Must run before either request method, because both send these two values as the request
	 * parameters and the response handlers build preference keys from chnCode.
	 */
	public void setChannelParams(String gameId, String chnCode) {
		this.gameId = gameId;
		this.channelCode = chnCode;
	}

	/**
	 * A null value here makes the 144 handler store MM as unsupported and skip its SDK, whatever
	 * the server answers.
	 */
	public void setMMData(DKCMMMData mm) {
		this.mmData = mm;
	}

	public void setGBData(DKCMGBData gb) {
		this.gbData = gb;
	}

	@Override
	public void initialize(Context context) {
		// Kept because the response handlers run later and need it for the app id, the channel
		// store and SDK initialisation.
		this.mContext = context;
		preferences = SharedPrefs.getInstance(context);
		// 141 is both the request type and the tag that onTaskResult and onError branch on.
		String data = RequestBuilder.getInstance().buildRequest(
				141,
				new String[] { gameId, channelCode });
		NetworkServiceHolder.getNetworkClient().sendRequest(
				"http://gamesdk.sdkhost.example/standalone/queryAllSMSPayChannel",
				141, data, this);
	}

	// 要在收到MM和GB的响应后再执行回调
	private PayCallback callback;

	/**
	 * 用来查询是否需要初始化MM和GB的SDK， 将查询结果存放在本地
	 * 
	 * @param context
	 * @param payCallback
	 */
	public void queryGbAndMmSupport(Context context, PayCallback payCallback) {
		this.mContext = context;
		this.preferences = SharedPrefs.getInstance(context);
		// Both the success and failure paths of request 144 call this callback's onComplete
		// exactly once.
		callback = payCallback;
		String data = RequestBuilder.getInstance().buildRequest(
				144,
				new String[] { gameId, channelCode });
		NetworkServiceHolder.getNetworkClient().sendRequest(
						"http://gamesdk.sdkhost.example/standalone/queryGbAndMmSupport",
						144,
						data, this);
	}

	private Context mContext = null;

	@Override
	public void onTaskResult(int requestTaskCode, BaseResult responseResult,
			int callbackCode) {
		if (requestTaskCode == 141) {
			MobilePayChannelResult result = (MobilePayChannelResult) responseResult;
			if (result.getErrorCode() == 0) {
				StringBuffer sb = new StringBuffer();
				// The quota key is written only for channel code "cm"; with app id "123" the key
				// is "123.cm.mdo", holding getDayMax().
				if (!"".equals(channelCode)) {
					if ("cm".equals(channelCode)) {
						sb.append(AppInfo.getAppId(mContext)).append(".")
								.append(channelCode).append(".").append("mdo");
						preferences.putInt(sb.toString(), result.getDayMax());
					}
				}
				// A flag of 0 stores 2 (not supported) and a positive flag stores 1; a negative
				// flag leaves any earlier stored value unchanged.
				int flag = result.getMdoFlag();
				if (flag == 0) {
					preferences.putInt("dk_flag_support_mdo", 2);
				} else if (flag > 0) {
					preferences.putInt("dk_flag_support_mdo", 1);
				}
				ArrayList channels = result.getPayChannels();
				// A null or empty list leaves previously saved channels untouched rather than
				// clearing them.
				if (channels != null && channels.size()!=0) {
					SmsChannelStore.getInstance(mContext).saveChannels(channels);
				}
			}
		} else if (requestTaskCode == 144) {
			MobilePayChannelResult result = (MobilePayChannelResult) responseResult;
			if (result.getErrorCode() == 0) {
				// Both builders share the prefix, so for app id "123" sb becomes "123.cm.MM" (MM
				// quota) and builder "123.cm.gbSDK" (GB quota).
				StringBuilder builder = new StringBuilder();
				StringBuffer sb = new StringBuffer();
				if (!"".equals(channelCode)) {
					if ("cm".equals(channelCode)) {
						sb.append(AppInfo.getAppId(mContext)).append(".")
								.append(channelCode).append(".");
						builder.append(sb);
						sb.append("MM");
						builder.append("gbSDK");

						preferences.putInt(sb.toString(),
								result.getMmDayMax());
						preferences.putInt(builder.toString(),
								result.getGbDayMax());
					}
				}
				int mmFlag = result.getMmSupport();
				// MM is initialised only when local MM data exists and the server flag is
				// positive; the flag is stored before or after init accordingly.
				if (mmData == null) {
					preferences.putInt("dk_flag_support_mm", 2);
				} else {
					if (mmFlag == 0) {
						preferences.putInt("dk_flag_support_mm", 2);
					} else if (mmFlag > 0) {
						initMMSdk(mmData);
						preferences.putInt("dk_flag_support_mm", 1);
					}
				}

				int gbFlag = result.getGbSupport();
				if (gbData == null) {
					preferences.putInt("dk_flag_support_gb_sdk", 2);
				} else {
					if (gbFlag == 0) {
						preferences.putInt("dk_flag_support_gb_sdk", 2);
					} else if (gbFlag > 0) {
						initGBSdk(gbData);
						preferences.putInt("dk_flag_support_gb_sdk", 1);
					}
				}
			} else {
				// A non-zero error code falls back to initialising whichever SDKs have local data,
				// the same as a network failure.
				initChannelSdks();
			}
			// Reached for every 144 response, so the caller is notified whether or not the server
			// reported success.
			callback.onComplete();
		}
	}

	@Override
	public void onError(int requestTaskCode, int curl, int errorCode,
			String errDesc) {
		// On a failed 141 request the stored quota is kept; if it reads 0 it becomes 50, e.g. an
		// empty store gives "123.cm.mdo" = 50.
		if (requestTaskCode == 141) {
			// 网络请求失败时设置默认的配额
			StringBuffer sb = new StringBuffer();
			if (!"".equals(channelCode)) {
				if ("cm".equals(channelCode)) {
					sb.append(AppInfo.getAppId(mContext)).append(".")
							.append(channelCode).append(".").append("mdo");
					int count = preferences.getInteger(sb.toString());
					if (count == 0) {
						count = 50;
					}
					preferences.putInt(sb.toString(), count);
					// The MDO flag is set to supported only when it was never stored, so an
					// earlier server answer of 2 survives a network failure.
					if (preferences
							.getInt("dk_flag_support_mdo",0) == 0) {
						preferences.putInt("dk_flag_support_mdo",1);
					}
				}
			}
		} else if (requestTaskCode == 144) {
			initChannelSdks();
			callback.onComplete();
		}
	}

	/**
	 * 通知渠道支付的初始化
	 */
	private void initChannelSdks() {
		// Each SDK is initialised independently when its data is present; the "both nil" log fires
		// whenever gbData is null, even if MM was initialised.
		if (mmData != null) {
			logger.debug("tag 144 request failure and china mobile mm is init");
			initMMSdk(mmData);
		}
		if (gbData != null) {
			logger.debug("tag 144 request failure and china mobile gameBase is init");
			initGBSdk(gbData);
		} else {
			logger.debug(
					"tag 144 request failure , china mobile mm and gameBase both nil~~~~~~~~~~");
		}
	}

	@Override
	public void onStateChanged(DownloadState newState, int taskId) {
	}

	@Override
	public void onProgressUpdate(long bytesSoFar, long totalBytes, int percent) {
	}

	private void initMMSdk(DKCMMMData data) {
		logger.debug("initMM ");
		MmSdkManager.getInstance().init(mContext, data.getMMid(),
				data.getMMkey());
	}

	private void initGBSdk(DKCMGBData data) {
		logger.debug("initGBSDK ");
		// A failure to load the native library is printed and swallowed, and initSdk is still
		// called afterwards.
		try {
			System.loadLibrary("megjb");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// mContext is cast to Activity, so the context passed to the request methods must be an
		// Activity whenever GB data is set.
		CmgbPayHandler
				.getInstance((Activity) mContext)
				.initSdk(new String[] { data.getGameName(),
								data.getCpName(),
								data.getCpServerNum() });
	}
}
