package com.bridetra.platform.net;

import com.bridetra.platform.i.RequestEngine;
import com.bridetra.platform.i.ReplyListener;
import com.bridetra.platform.j.ServerReply;
import com.bridetra.platform.model.AppInfoResponse;
import com.bridetra.platform.model.CashCardListData;
import com.bridetra.platform.model.ChargeCardListData;
import com.bridetra.platform.model.IntroduceResponse;
import com.bridetra.platform.model.NumberBoxData;
import com.bridetra.platform.model.PointHistoryResponse;
import com.bridetra.platform.model.PrizeCardListData;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.model.ToolsCountData;
import com.bridetra.platform.model.UserInfo;
import com.bridetra.platform.ui.bean.MessageListBean;
import com.bridetra.platform.ui.model.ActivityListResult;

/**
 * Sends the online platform's requests through a RequestEngine whose replies are read by the
 * request types of these pages, and hands them to an HttpCallback.
 */
public class HttpManager {
	private static HttpManager instance;

	private final RequestEngine engine = new RequestEngine() {
		@Override
		protected ServerReply create(int type) {
			switch (type) {
			case 9150:
				return new AppInfoResponse();
			case 103:
				return new UserInfo();
			case 67:
				return new ToolsCountData();
			case 71:
				return new CashCardListData();
			case 72:
				return new ChargeCardListData();
			case 73:
				return new PrizeCardListData();
			case 69:
			case 74:
				return new IntroduceResponse();
			case 65:
				return new PointHistoryResponse();
			case 12:
				return new MessageListBean();
			case 60:
				return new ActivityListResult();
			case 66:
				return new NumberBoxData();
			default:
				return new ResponseData();
			}
		}
	};

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public int sendRequest(String url, final int requestType, String body, final HttpCallback callback) {
		callback.onStatus(HttpCallback.CallbackStatus.STARTED, requestType);
		return engine.startRequest(url, requestType, body, new ReplyListener() {
			@Override
			public void onTaskUpdate(int taskId, ServerReply reply, int type) {
				callback.onStatus(HttpCallback.CallbackStatus.FINISHED, requestType);
				callback.onSuccess(requestType, (ResponseData) reply, taskId);
			}

			@Override
			public void onResult(int taskId, int status, int errorCode, String message) {
				callback.onStatus(HttpCallback.CallbackStatus.FINISHED, requestType);
				callback.onFailure(requestType, status, errorCode, message);
			}

			@Override
			public void onStateChanged(RequestState state, int taskId) {
			}

			@Override
			public void onBytesProgress(long received, long total, int taskId) {
				callback.onProgress(received, total, requestType);
			}
		});
	}

	public void cancel(int taskId) {
		engine.cancelRequest(taskId);
	}
}
