/*
 * Sends game card requests over HttpClient and turns each response into the matching end event for
 * the UI. execute stores the view type, event, body and page id from its params. It then posts an
 * upload to makeOrder with flag 3, or a start to cardRecharge with flag 5, with itself as the
 * callback. onSuccess and onFailure read the stored event, so they apply to the most recent
 * execute: a successful upload answers with ET_UploadGameCardPayEnd and a successful start with
 * ET_EndGameCardPay. A failure goes to the controller's onError with ET_UploadGameCardPay or
 * ET_EndGameCardPay.
 */
package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.pay.wostore.PayTask;
import com.bridetra.platform.single.util.Logger;

public class GameCardPayChannel extends PayTask implements HttpCallback {

	Logger logger = Logger.getLogger(getClass().getName());

	private ViewType viewType;
	private EventType eventType;
	private String requestBody;
	private int pageId;

	@Override
	public void onSuccess(int flag, BaseResponse content, int locale) {

		if (EventType.ET_UploadGameCardPay == eventType) {
			SdkManager.getInstance().getController().getActivity()
					.onUICommand(viewType, EventType.ET_UploadGameCardPayEnd,
							content, pageId);
		} else if (EventType.ET_StartGameCardPay == eventType) {
			SdkManager.getInstance().getController().getActivity()
					.onUICommand(viewType, EventType.ET_EndGameCardPay, content,
							pageId);
		}
	}

	/**
	 * Transport errors and progress are ignored, so only onSuccess and onFailure move the flow on.
	 */
	@Override
	public void onError(HttpCallback.HttpError progress, int locale) {
	}

	@Override
	public void onProgress(long flag, long uploading, int locale) {
	}

	@Override
	public void onFailure(int payChannelId, int aplicationId, int resultCode,
			String resultInfo) {
		if (EventType.ET_UploadGameCardPay == eventType) {
			SdkManager.getInstance().getController().onError(EventType.ET_UploadGameCardPay, resultCode, pageId);
		} else if (EventType.ET_StartGameCardPay == eventType) {
			SdkManager.getInstance().getController().onError(EventType.ET_EndGameCardPay, resultCode, pageId);
		}
	}

	@Override
	public void execute(Object... params) {
		viewType = (ViewType) params[0];
		eventType = (EventType) params[1];
		requestBody = params[2].toString();
		pageId = (Integer) params[3];
		if (EventType.ET_UploadGameCardPay == eventType) {
			HttpClient.getInstance().post(
					"https://gamesdk.example/standalone/makeOrder",
					3, requestBody, this);

		} else if (EventType.ET_StartGameCardPay == eventType) {
			HttpClient.getInstance().post(
					"https://gamesdk.example/standalone/cardRecharge",
					5,
					requestBody, this);
		}
	}
}
