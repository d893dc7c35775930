/*
 * Fetches the non-consumable purchase records as request type 1, but only when the stored
 * query_nonconsumer date is absent or differs from today's key. A successful reply is written to
 * OrderDataStore and its item ids are reported to the platform's initialized callback. init must
 * run first, because onSuccess uses the context it stores.
 */
package com.bridetra.platform.single.server;

import android.content.ContentValues;
import android.content.Context;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.NonConsumerResponse;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 查询非消耗类道具的任务
 * 
 */
public class NonConsumerTask implements HttpCallback, Initializable {

	private static NonConsumerTask instance = null;
	private Context context = null;

	private NonConsumerTask() {

	}

	public synchronized static NonConsumerTask getInstance() {
		if (instance == null) {
			instance = new NonConsumerTask();
		}

		return instance;
	}

	@Override
	public void onSuccess(int type, BaseResponse response, int requestId) {
		if (type == 1) {
			NonConsumerResponse nonConsumerResponse = (NonConsumerResponse) response;
			if (response.getResultCode() == 0) {
				
				// Item ids are collected in reply order for the callback while the ContentValues
				// rows for the store are built in the same loop.
				ArrayList<String> unpaidList = new ArrayList<String>();
				OrderDataStore orderDs = OrderDataStore.getInstance(context);
				ArrayList<NonConsumerRecord> list = nonConsumerResponse.getRecords();
				ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
				for(NonConsumerRecord record: list) {
					unpaidList.add(record.getItemId());
					valuesList.add(record.toContentValues());
				}
				
				orderDs.replaceAll(valuesList);
				// The callback is optional: with none registered, the records are still stored.
				if (null != DKPlatform.getInstance().getInitializedCallback()) {
					DKPlatform.getInstance().getInitializedCallback().onNonConsumerListReceived(unpaidList);
				}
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

	@Override
	public void init(Context context) {
		this.context = context;
		String lastDate = PreferenceStore.getInstance(context).
				getString("query_nonconsumer");
		String currentDate = AppHelper.getDateKey();
		// A null stored date counts as different from today, so the query is sent.
		if (lastDate == null || !lastDate.equals(currentDate)) {
			String params = RequestBuilder.getInstance().buildNonConsumerParams();
			HttpClient.getInstance().post("http://gamesdk.example/standalone/queryNonconsumerEquipment",
					1, params, this);
		}
	}

}
