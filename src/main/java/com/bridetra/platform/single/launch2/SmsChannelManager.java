/*
 * Sends request 141 to fetch the SMS payment channels and stores the results: an mdo support flag
 * with its total, the province, and the channel list through ChannelManager. setSession should run
 * before start. The failure and error callbacks do nothing, so previously stored values stay in
 * place.
 */
package com.bridetra.platform.single.launch2;

import android.content.Context;

import com.bridetra.platform.single.db.ChannelManager;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.PropsResponse;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.PrefsStore;

import java.util.ArrayList;

/**
 * 获取处理141请求
 * 
 */
public class SmsChannelManager implements HttpCallback, ResponseCallback {
	/**
	 * Created lazily in the synchronized getInstance, so the session and context are shared by all
	 * callers.
	 */
	private static SmsChannelManager instance = null;
	private String userId;
	private String sessionId;
	private Context context = null;
	private PrefsStore prefs;

	private SmsChannelManager() {
	}

	/**
	 * 获取单例
	 * 
	 * @return 单例
	 */
	public static synchronized SmsChannelManager getInstance() {
		if (instance == null) {
			instance = new SmsChannelManager();
		}
		return instance;
	}

	/**
	 * 设置UserId，sessionId的值
	 * 
	 * @param userId
	 * @param sessionId
	 */
	public void setSession(String userId, String sessionId) {
		this.userId = userId;
		this.sessionId = sessionId;
	}

	/**
	 * 不新建线程，直接发送网络请求，根据返回结果进行初始化
	 */
	@Override
	public void start(Context context) {
		// Kept for onSuccess, which needs it for the device id and ChannelManager.
		this.context = context;
		prefs = PrefsStore.getInstance(context);

		// 141：查询全部短信支付通道
		String para = UserSession.getInstance().buildRequest(
				141,
				new String[] { userId, sessionId });
		HttpClient2.getInstance().post("https://sdk.example/standalone/queryAllSMSPayChannel",
				141, para, this);
	}

	/**
	 * 处理141的响应
	 */
	@Override
	public void onSuccess(int tag, BaseResponse resp, int requestId) {
		if (tag == 141) {
			// The cast comes before the result check, so a response of another type for tag 141
			// throws ClassCastException.
			PropsResponse smsResponse = (PropsResponse) resp;
			// On a non-zero result nothing is written, and earlier stored values remain.
			if (resp.getResultCode() == 0) {
				String deviceId = DeviceUtil2.getDeviceId(context);

				// 设置是否支持mdo
				int mdo = smsResponse.getStatus();
				if (mdo == 1) {
					// The total is stored under a key built from the device id and "mdo", and only
					// when mdo is supported.
					prefs.putInt(DateUtils.buildKey(deviceId, "mdo"), smsResponse.getTotal());
					prefs.putInt("dk_flag_support_mdo", 1);
				} else {
					prefs.putInt("dk_flag_support_mdo", 0);
				}

				// 设置省份
				String computeId141 = smsResponse.getMessage();
				// The response message carries the province; only a non-null, non-empty message
				// replaces the stored value.
				if (computeId141 != null && !computeId141.equals("")) {
					prefs.putString("province", computeId141);
				}

				// 初始化短信通道
				ArrayList<DKPropsChannelInfo> populareSmsAmounts = smsResponse.getProps();
				// A missing or empty list leaves the stored channels unchanged.
				if (populareSmsAmounts != null
						&& populareSmsAmounts.size() != 0) {
					ChannelManager.getInstance(context).saveSmsAmounts(populareSmsAmounts);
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
	public void onFailure(int tag, int requestId, int code, String message) {

	}
}
