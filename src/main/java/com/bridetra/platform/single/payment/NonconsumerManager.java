/*
 * Fetches the player's non-consumable item orders from the server, saves them in the payment
 * database and reports their item ids to an optional callback. initialize sends request 1 only
 * when the stored "query_nonconsumer" value differs from ApkUtil.getDateStamp(). onTaskResult then
 * handles the reply using the context saved by initialize. Network errors and non-zero error codes
 * are ignored, with no retry.
 */
package com.bridetra.platform.single.payment;

import android.content.ContentValues;
import android.content.Context;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.channel.PaymentDatabase;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.NetworkServiceHolder;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.PaymentItemsResult;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.SharedPrefs;

import java.util.ArrayList;

/**
 * 用来获取非消耗道具订单信息
 */
public class NonconsumerManager implements DownloadListener, PayInitializer {

	private static NonconsumerManager instance;
	/**
	 * Optional; set through the chainable setCallback; when it is null the orders are still saved
	 * but nobody is told.
	 */
	private IDKSDKCallBack callback;

	private NonconsumerManager() {

	}

	public static synchronized NonconsumerManager getInstance() {
		if (null == instance) {
			instance = new NonconsumerManager();
		}
		return instance;
	}

	public NonconsumerManager setCallback(IDKSDKCallBack callback) {
		this.callback = callback;
		return this;
	}

	@Override
	public void onTaskResult(int requestTaskCode, BaseResult responseResult,
			int callbackCode) {
		switch (requestTaskCode) {
		case 1:
			PaymentItemsResult result = (PaymentItemsResult) responseResult;
			if (result.getErrorCode() == 0) {
				ArrayList<String> itemIds = new ArrayList<String>();
				PaymentDatabase database = PaymentDatabase.getInstance(mContext);
				ArrayList<ContentValues> values = new ArrayList<ContentValues>();
				// Builds one database row per order alongside the list of item ids, keeping
				// duplicates in the order the server returns them.
				for (OrderInfo info : result.getItems()) {
					itemIds.add(info.getItemId());
					values.add(info.toContentValues());
				}
				database.saveOrderValues(values);
				if (callback != null) {
					// Response code 2011 wraps the collected item ids into the JSON given to the
					// callback.
					String json = RequestBuilder.getInstance()
							.buildResponse(2011, itemIds);
					callback.onResponse(json);
				}
			}
			break;

		default:
			break;
		}
	}

	private Context mContext = null;

	@Override
	public void initialize(Context context) {
		// Saved for the database lookup in onTaskResult, which runs after this method returns.
		this.mContext = context;
		String value = SharedPrefs.getInstance(context).getString(
				"query_nonconsumer");
		// The request is skipped when the stored value equals the current date stamp, and sent
		// when no value is stored.
		if (value == null
				|| !value.equals(ApkUtil.getDateStamp())) {
			String data = RequestBuilder.getInstance().buildNonconsumerRequest();
			NetworkServiceHolder.getNetworkClient().sendRequest(
					"http://gamesdk.sdkhost.example/standalone/queryNonconsumerEquipment",
					1, data, this);
		}
	}

	@Override
	public void onError(int requestTaskCode, int curl, int errorCode,
			String errDesc) {
	}

	@Override
	public void onStateChanged(DownloadState newState, int taskId) {
	}

	@Override
	public void onProgressUpdate(long bytesSoFar, long totalBytes, int percent) {
	}
}
