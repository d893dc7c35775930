/*
 * Keeps one shared instance that, when the network is up, asks a server for the payment channel
 * list and the third-party payment support settings, then stores the replies locally. startRequest
 * sends up to two requests, tagged 145 and 147, and onSuccess dispatches on that tag. Channel data
 * goes to ChannelDataStore, and support data goes to PrefsStore and ThirdPayDao. startRequest must
 * run before any reply arrives, because it sets the context, the preferences and the version that
 * onSuccess reads.
 */
package com.bridetra.platform.single.launch2;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.db.ChannelDataStore;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.PayChannelResponse;
import com.bridetra.platform.single.network.response.ThirdPaySupportResponse;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PrefsStore;

import java.util.List;

public class PayChannelManager implements HttpCallback, ResponseCallback {
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static PayChannelManager instance;
	private Context context = null;

	private Logger log = Logger.getLogger(PayChannelManager.class.getSimpleName());

	/**
	 * Version read from preferences before the channel request, so onSuccess can skip saving an
	 * unchanged list.
	 */
	private int paychannelVersion;

	private PrefsStore prefs;

	private PayChannelManager() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static PayChannelManager getInstance() {
		if (instance == null) {
			instance = new PayChannelManager();
		}
		return instance;
	}

	@Override
	public void startRequest(Context c) {
		// Kept because onSuccess looks up its stores through this context.
		this.context = c;

		prefs = PrefsStore.getInstance(context);
		if (NetworkUtil2.isNetworkAvailable()) {

			String imei = DeviceUtil2.getImei(c);
			// Without an identifier only the channel request is skipped; the support request at 61
			// is still sent.
			if (!TextUtils.isEmpty(imei)) {
				this.paychannelVersion = PrefsStore.getInstance(context).getInt(
						"paychannel_configuration_version");
				String data = UserSession.getInstance().buildPayChannelRequest(imei, paychannelVersion);
				HttpClient2
						.getInstance()
						.sendRequest("http://gamesdk.platform.example/standalone/queryNewPayChannelV200",
								145, data,
								this);
			}

			// The stored payment version is parsed as an int and sent with the request.
			String data = UserSession.getInstance().buildThirdPaySupportRequest(Integer.parseInt(ThirdPayDao.getInstance(context).getYeepayVersion()));

			HttpClient2
					.getInstance()
					.sendRequest("http://gamesdk.platform.example/standalone/thirdpaySupportList",
							147, data,
							this);
		} else {
			// When offline no request is sent; only the two store instances are obtained.
			ChannelDataStore.getInstance(context);
			ThirdPayDao.getInstance(context);
		}
	}

	@Override
	public void onSuccess(int requestType, BaseResponse response, int requestId) {
		if (requestType == 145) {
			PayChannelResponse data = (PayChannelResponse) response;
			// For example, with a stored version of 3, a reply with version 4 and result code 0 is
			// saved under version 4, while a reply with version 3 changes nothing.
			if (this.paychannelVersion != data.getVersion()
					&& data.getResultCode() == 0) {
				ChannelDataStore.getInstance(context).saveChannels((List) data.getChannels(),
						data.getVersion());
			}
		} else if (requestType == 147) {
			ThirdPaySupportResponse data = (ThirdPaySupportResponse) response;
			if (data.getResultCode() == 0) {
				ThirdPayDao dao = ThirdPayDao
						.getInstance(context);
				if (data != null) {
					// Each flag and URL is written under a fixed preference key.
					prefs.put(
							"isneedverify",
							data.isNeedVerify());
					prefs.put(
							"isverified",
							data.isVerified());
					prefs.put(
							"isforceverify",
							data.isForceVerify());
					prefs.put(
							"parenturl",
							data.getParentUrl());
					prefs.putInt(
							"tencentpay_type",
							data.getTencentPayType());
					prefs.put(
							"tencentpay_name",
							data.getTencentPayName());
					prefs.putInt(
							"paytools_version",
							data.getPayToolsVersion());
					prefs.put(
							"paytools_url",
							data.getPayToolsUrl());
					// The parallel type, name, URL, version and extra lists are passed to the DAO
					// as received.
					dao.saveThirdPaySupport(
							data.getPayTypes(),
							data.getPayNames(), data.getPayUrls(),
							data.getPayVersion(), data.getPayExtras());

				}
				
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
	public void onFailure(int requestType, int requestId, int errCode, String errDesc) {
		// Failures are only logged, so previously stored channel and support data stay in place.
		log.debug("onNetResponseErr  errorCode = " + errCode + " msg = " + errDesc);

	}
}
