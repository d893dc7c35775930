package com.bridetra.platform.single.service;

import android.content.Context;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.network.DownloadListenerAdapter;
import com.bridetra.platform.single.network.NetworkServiceHolder;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.CrossRecommendResult;

/**
 * The state that the floating window, the receivers and the pay stores share: the SDK's context,
 * what the init left (read from the built init, PlatformApiImpl), and the recommend data.
 */
public class AppConfig {
	private static AppConfig instance;
	private Context context;
	private CrossRecommendData crossRecommendData;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public static AppConfig getConfig() {
		return getInstance();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The context given to setContext, else the one the init kept.
	 */
	public Context getContext() {
		return context != null ? context : getInitData();
	}

	/**
	 * The app context that the init kept; null before the init, or once the process has lost it.
	 */
	public Context getInitData() {
		return PlatformApiImpl.getInstance().getAppContext();
	}

	public boolean hasLottery() {
		return PlatformApiImpl.getInstance().isLotteryEnabled();
	}

	/**
	 * The recommend data of the last requestData answer; null before one.
	 */
	public CrossRecommendData getCrossRecommendData() {
		return crossRecommendData;
	}

	/**
	 * Asks for the first page of the recommended games (request 46) and keeps it; the callback,
	 * when there is one, hears {"code": the answer's error code} either way.
	 */
	public void requestData(final IDKSDKCallBack callback) {
		String data = RequestBuilder.getInstance().buildRequestData(new int[] { 0, 1, 10 });
		NetworkServiceHolder.getNetworkClient().sendRequest(
				"http://gamesdk.example/standalone/getGameRecommendHotorBest", 46, data,
				new DownloadListenerAdapter() {
					@Override
					public void onTaskResult(int type, BaseResult result, int requestId) {
						if (result.getErrorCode() == 0) {
							crossRecommendData = ((CrossRecommendResult) result).getData();
						}
						respond(callback, result.getErrorCode());
					}

					@Override
					public void onError(int type, int httpStatus, int errorCode, String message) {
						respond(callback, errorCode);
					}
				});
	}

	private static void respond(IDKSDKCallBack callback, int code) {
		if (callback != null) {
			callback.onResponse(RequestBuilder.getInstance().buildResponse(code, null));
		}
	}
}
