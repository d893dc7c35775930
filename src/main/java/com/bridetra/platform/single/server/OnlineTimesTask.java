/*
 * Uploads pending play-time records once the day has changed since the last recorded date. The
 * first run only stores today's date key. Later runs on a new day post the pending times as type
 * 6, and a successful reply advances the date and clears the order store.
 */
package com.bridetra.platform.single.server;

import android.content.Context;

import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 在线时长的请求任务
 * 
 */
public class OnlineTimesTask implements HttpCallback, Initializable {

	private static OnlineTimesTask instance = null;
	/**
	 * Static, unlike the context in the other tasks, so onSuccess reads whichever context the
	 * latest init call set.
	 */
	private static Context context = null;

	private OnlineTimesTask() {

	}

	public synchronized static OnlineTimesTask getInstance() {
		if (instance == null) {
			instance = new OnlineTimesTask();
		}

		return instance;
	}

	@Override
	public void onSuccess(int type, BaseResponse response, int requestId) {
		if (type == 6) {
			if (response.getResultCode() == 0) {
				// The date advances only on a zero result code; a failed upload keeps the old
				// date, so the next init on a later start tries again.
				PreferenceStore.getInstance(context).putString(
						"online_last_date", AppHelper.getDateKey());
				// 删除已上传的在线记录
				OrderDataStore.getInstance(context).clear();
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
		OnlineTimesTask.context = context;
		String lastDate = PreferenceStore.getInstance(context).getString(
				"online_last_date");
		// Null and empty both count as the first start: nothing is uploaded and only today's date
		// is stored.
		if (null == lastDate || "".equals(lastDate)) {
			// 首次启动时只记录当前日期
			PreferenceStore.getInstance(OnlineTimesTask.context).putString(
					"online_last_date", AppHelper.getDateKey());
		} else {
			String nowDate = AppHelper.getDateKey();
			// On the same day nothing is sent. With no pending times nothing is sent either, and
			// the date is not advanced, so the check repeats on the next start.
			if (!lastDate.equals(nowDate)) {
				// 每天上传服务器当前时长
				ArrayList times = OrderDataStore.getInstance(
						context).getPendingTimes();
				if (null != times && times.size() > 0) {
					String params = RequestBuilder.getInstance()
							.buildGameTimesParams(times);
					HttpClient.getInstance().post("http://gamesdk.example/standalone/recordGameTimes",
							6, params, this);
				}
			}
		}

	}

}
