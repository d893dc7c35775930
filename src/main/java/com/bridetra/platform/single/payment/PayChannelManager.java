/*
 * Fetches the pay-channel quota configuration from a server once per day-stamp and stores the
 * result locally. A single shared instance is used: initialize keeps the context and preferences,
 * and when the network is up and the saved refresh stamp differs from the current one, it sends a
 * request tagged with task code 8. The network client then calls back onTaskResult, which saves
 * the channel list and two limits. initialize must run before the callback, because the callback
 * uses the stored context and preferences.
 */
package com.bridetra.platform.single.payment;

import android.content.Context;

import com.bridetra.platform.single.channel.ChannelAmountStore;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.NetworkServiceHolder;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.PayChannelConfigResult;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.SharedPrefs;

/**
 * 用来获取所有支付方式的配额信息和通道数据
 */
public class PayChannelManager implements DownloadListener, PayInitializer {

	// 内部用的日志工具对象
	private Logger logger = Logger.getLogger(PayChannelManager.class
			.getSimpleName());
	private static PayChannelManager instance;
	private SharedPrefs preferences;

	private PayChannelManager() {

	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized PayChannelManager getInstance() {
		if (null == instance) {
			instance = new PayChannelManager();
		}
		return instance;
	}

	@Override
	public void initialize(Context context) {
		this.mContext = context;
		preferences = SharedPrefs.getInstance(context);
		// The request is skipped when the saved "refresh_paychannel_amount" string equals today's
		// date stamp from ApkUtil.
		if (NetworkUtil.isNetworkAvailable()
				&& !(ApkUtil.getDateStamp().equals(SharedPrefs.getInstance(context)
						.getString("refresh_paychannel_amount")))) {
			String deviceInfo = DeviceUtil.getDeviceInfo(context);
			String data = RequestBuilder.getInstance()
					.buildPayChannelRequest(deviceInfo);
			// Task code 8 tags this request so onTaskResult can recognise its reply.
			NetworkServiceHolder.getNetworkClient().sendRequest(
					"http://gamesdk.sdkhost.example/standalone/queryNewPayChannel",
					8, data, this);
		}
	}

	private Context mContext = null;

	@Override
	public void onTaskResult(int requestTaskCode, BaseResult responseResult,
			int callbackCode) {
		if (requestTaskCode == 8) {
			// The cast assumes task 8 always delivers a PayChannelConfigResult.
			PayChannelConfigResult result = (PayChannelConfigResult) responseResult;
			// Only error code 0 is persisted; any other code leaves stored data unchanged.
			if (result.getErrorCode() == 0) {
				ChannelAmountStore.getInstance(mContext).saveChannels(result.getPayChannels());
				preferences.putInt("cu_hj_limits", result.getCuHjLimit());
				preferences.putInt("cu_sfdx_limits", result.getCuSfdxLimit());
			}
		}
	}

	@Override
	public void onError(int requestTaskCode, int curl, int errorCode,
			String errDesc) {
		// Failures are only logged, with no retry.
		logger.debug("onNetResponseErr "+" errorCode = "+errorCode
				+" msg = "+errDesc);
	}

	@Override
	public void onStateChanged(DownloadState newState, int taskId) {
	}

	@Override
	public void onProgressUpdate(long bytesSoFar, long totalBytes, int percent) {
	}
}
