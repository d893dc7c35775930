/*
 * Refreshes payment-channel amounts from the server when the stored refresh_paychannel_amount date
 * differs from today's key, and saves the returned channel list into ChannelAmountStore. Request
 * tag 8 links init's post to the onSuccess branch. Failures and errors are ignored.
 */
package com.bridetra.platform.single.server;

import android.content.Context;

import com.bridetra.platform.single.db.ChannelAmountStore;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.PayChannelResponse;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 获取支付通道信息的任务
 * 
 */
public class PayChannelTask implements HttpCallback, Initializable {

	private static PayChannelTask instance = null;
	private Context context = null;
	private PreferenceStore prefs = null;

	private PayChannelTask() {

	}

	public synchronized static PayChannelTask getInstance() {
		if (instance == null) {
			instance = new PayChannelTask();
		}

		return instance;
	}

	@Override
	public void init(Context context) {
		ChannelAmountStore.getInstance(context).saveAll((ArrayList) null);
		this.context = context;
		prefs = PreferenceStore.getInstance(context);
		String dateKey = AppHelper.getDateKey();
		String lastDate = PreferenceStore.getInstance(this.context).getString(
				"refresh_paychannel_amount");
		// dateKey is the receiver, so a null stored date simply compares unequal and the query is
		// sent.
		if (!dateKey.equals(lastDate)) {
			String params = RequestBuilder.getInstance()
					.buildPayChannelParams();
			HttpClient.getInstance().post("http://gamesdk.example/standalone/queryNewPayChannel",
					8, params, this);
		}
	}

	@Override
	public void onSuccess(int type, BaseResponse response, int requestId) {
		if (type == 8) {
			PayChannelResponse channelResponse = (PayChannelResponse) response;
			// Only a zero result code saves the channel list; any other code leaves the store as
			// it was.
			if (response.getResultCode() == 0) {
				ChannelAmountStore.getInstance(context).saveAll(channelResponse.getChannelList());
			}
		}
	}

	@Override
	public void onError(HttpError error, int requestId) {
		
	}

	@Override
	public void onProgress(long progress, long endProgress, int requestId) {
		
	}

	@Override
	public void onFailure(int type, int requestId, int code, String msg) {

	}
}
