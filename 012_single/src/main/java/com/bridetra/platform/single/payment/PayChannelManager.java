/*
 * Fetches the pay-channel list and China Mobile MM and gameBase support from a server, then
 * records the results in shared preferences and a channel store. Call setAppInfo and the set*Data
 * methods first: both requests post appId and channel, and the 144 response checks whether mmData
 * and gbData are set. Each query saves the context and the preference helper in fields that
 * onResponse and onRequestFailed read later. The query for 144 also saves the callback. The action
 * type given to post comes back to the handlers and picks the branch. For 144, onComplete runs
 * after both success and failure.
 */
package com.bridetra.platform.single.payment;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.callback.InitCallback;
import com.bridetra.platform.single.dispatch.action.ChinaMobileGbPay;
import com.bridetra.platform.single.db.ChannelInfoStore;
import com.bridetra.platform.single.protocol.OrderBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.ChannelResponse;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PrefsUtil;

import java.util.ArrayList;

/**
 * 渠道初始化工具，用于获取最新的支付渠道清单，及刷新中国移动sdk 数据
 */
public class PayChannelManager implements HttpCallback, PayInitListener {
	private static PayChannelManager instance;
	private Context context = null;
	private InitCallback callback;
	private Logger logger = Logger.getLogger(PayChannelManager.class
			.getSimpleName());
	private PrefsUtil prefs;
	private String appId;
	private String channel;
	private DKCMMMData mmData;
	private DKCMGBData gbData;

	private PayChannelManager() {
		super();
	}

	/**
	 * Creates the one shared instance on first use; synchronized so concurrent first calls build
	 * only one.
	 */
	public static synchronized PayChannelManager getInstance() {
		if (instance == null) {
			instance = new PayChannelManager();
		}
		return instance;
	}

	/**
	 * Both request bodies carry these values, and only the channel "cm" causes per-channel path
	 * keys to be written; a null or empty channel skips them.
	 */
	public void setAppInfo(String appId, String channel) {
		this.appId = appId;
		this.channel = channel;
	}

	/**
	 * The MM flag can be set to 1 after a 144 response only while this data is set.
	 */
	public void setMmData(DKCMMMData data) {
		this.mmData = data;
	}

	/**
	 * While this data is set, a 144 success with a positive gbFlag, or any 144 failure, starts
	 * gameBase SDK init.
	 */
	public void setGbData(DKCMGBData data) {
		this.gbData = data;
	}

	@Override
	public void querySmsPayChannels(final Context context) {
		this.context = context;
		this.prefs = PrefsUtil.getInstance(context);
		int type = 141;
		String postData = OrderBuilder.getInstance().build(type,
				new String[] { appId, channel });
		HttpClient.getInstance().post("https://api.example/standalone/queryAllSMSPayChannel", type,postData, this);
	}

	/**
	 * The callback saved here is invoked once the 144 response or failure has been handled, so it
	 * must not be null.
	 */
	public void queryGbAndMmSupport(final Context context,
			final InitCallback callback) {
		this.context = context;
		this.prefs = PrefsUtil.getInstance(context);
		this.callback = callback;
		int type = 144;
		String postData = OrderBuilder.getInstance().build(type,
				new String[] { appId, channel });
		HttpClient.getInstance().post("https://api.example/standalone/queryGbAndMmSupport", type,
				postData, this);
	}

	@Override
	public void onUpdate(HttpCallback.ResponseStatus status, int requestFlag) {

	}

	@Override
	public void onProgress(long progress, long contentLength, int requestFlag) {

	}

	@Override
	public void onResponse(int actionType, BaseResponse response, int requestFlag) {
		if (actionType == 141) {
			ChannelResponse result = (ChannelResponse) response;
			if (response.getCode() == 0) {
				// 中国移动mdo 路径
				StringBuffer key = new StringBuffer();
				// Only the "cm" channel gets a path key, built as the package name plus ".cm.mdo",
				// e.g. "com.game.cm.mdo".
				if (!"".equals(channel)) {
					if ("cm".equals(channel)) {
						key.append(AppUtil.getPackageName(context)).append(".")
								.append(channel)
								.append(".").append("mdo");
						prefs.put(key.toString(), result.getMdoPath());
					}
				}

				// mdo sms 渠道
				int mdoFlag = result.getMdoFlag();
				// A zero flag stores 2 and a positive flag stores 1; a negative flag leaves the
				// stored value as it was.
				if (mdoFlag == 0) {
					prefs.put("dk_flag_support_mdo", 2);
				} else if (mdoFlag > 0) {
					prefs.put("dk_flag_support_mdo", 1);
				}

				ArrayList payChannelList = result.getChannels();
				// A missing or empty list returns before the store is touched, so the store is not
				// changed.
				if (payChannelList == null || payChannelList.size() == 0) {
					return;
				}

				// 保存从服务器获取的支付渠道数据
				ChannelInfoStore channelInfoStore = ChannelInfoStore
						.getInstance(context);
				channelInfoStore.save(payChannelList);
			}

		} else if (actionType == 144) {
			ChannelResponse result = (ChannelResponse) response;
			// A non-zero code skips every flag write and goes to handleInitFailure.
			if (response.getCode() == 0) {
				StringBuilder keyGb = new StringBuilder();
				// 获取存储mm数据渠道信息
				StringBuffer key = new StringBuffer();
				if (!"".equals(channel)) {
					if ("cm".equals(channel)) {
						// Both keys share the prefix package name plus ".cm.", then end in "MM" or
						// "gbSDK", e.g. "com.game.cm.MM" and "com.game.cm.gbSDK".
						key.append(AppUtil.getPackageName(context)).append(".")
								.append(channel).append(".");
						keyGb.append(key);
						key.append("MM");
						keyGb.append("gbSDK");
						prefs.put(key.toString(), result.getMmPath());
						prefs.put(keyGb.toString(), result.getGbPath());
					}
				}

				int mmFlag = result.getMmFlag();

				// 未设置mm数据时关闭开关
				if (mmData == null) {
					prefs.put("dk_flag_support_mm", 2);
				} else {
					// With MM data set, flag 0 gives 2 and a positive flag gives 1, as for mdo; no
					// MM SDK init happens here.
					if (mmFlag == 0) {
						prefs.put("dk_flag_support_mm", 2);
					} else if (mmFlag > 0) {
						prefs.put("dk_flag_support_mm", 1);
					}
				}

				int gbFlag = result.getGbFlag();
				// 未设置游基数据时关闭开关
				if (gbData == null) {
					prefs.put("dk_flag_support_gb_sdk", 2);
				} else {
					if (gbFlag == 0) {
						prefs.put("dk_flag_support_gb_sdk",
								2);
					} else if (gbFlag > 0) {
						// 处理游基sdk初始化
						initGbSdk(gbData);
						prefs.put("dk_flag_support_gb_sdk",
								1);
					}
				}

			} else {
				// 请求不成功时，直接调用
				handleInitFailure();
			}
			// 初始化完成不论成功和失败均回调 onComplete()
			callback.onComplete();
		}

	}

	@Override
	public void onRequestFailed(int actionType, int requestFlag,
			int statusCode, String errorString) {
		// 渠道拉取失败时，使用本地默认值
		if (actionType == 141) {
			// 获取存储mdo数据渠道信息
			StringBuffer key = new StringBuffer();
			if (!"".equals(channel)) {
				if ("cm".equals(channel)) {
					key.append(AppUtil.getPackageName(context)).append(".")
							.append(channel).append(".").append("mdo");
					// A missing or zero stored value becomes 50 and is written back; any other
					// value is written back unchanged.
					int result = prefs.getInt(key.toString());
					if (result == 0) {
						result = 50;
					}
					prefs.put(key.toString(), result);
					// Writes 1 only when no flag was stored (default 0), so an earlier value from
					// a successful response is kept.
					int mdoFlag = prefs.getInt("dk_flag_support_mdo", 0);
					if (mdoFlag == 0) {
						prefs.put("dk_flag_support_mdo",
								1);
					}

				}
			}

		} else if (actionType == 144) {
			// 请求失败时，尝试初始化游基sdk
			handleInitFailure();
			// 初始化完成后调用 onComplete()
			callback.onComplete();
		}

	}

	/**
	 * 处理中国移动初始化失败的情形
	 */
	private void handleInitFailure() {
		// MM data is only logged; only gameBase data starts an SDK init.
		if (mmData != null) {
			logger.info("tag 144 request failure and china mobile mm is init");
		}

		if (gbData != null) {
			logger.info("tag 144 request failure and china mobile gameBase is init");
			initGbSdk(gbData);
		} else {
			logger.info("tag 144 request failure , china mobile mm and gameBase both nil~~~~~~~~~~");
		}
	}

	/**
	 * 处理游基sdk初始化
	 * */
	private void initGbSdk(DKCMGBData data) {
		logger.info("initGBSDK ");
		try {
			// A load failure is printed and swallowed, so initSdk is still called.
			System.loadLibrary("megjb");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The saved context must be an Activity or the cast throws; the game name, CP name and CP
		// server number are passed in that order.
		ChinaMobileGbPay.getInstance((Activity) context).initSdk(
				new String[] { data.getGameName(), data.getCpName(),
						data.getCpServerNum() });
	}

}
