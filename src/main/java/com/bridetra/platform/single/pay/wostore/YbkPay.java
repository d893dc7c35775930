/*
 * Pays for an order through YbkSdk. execute gives the order a random 7-character id and fails at
 * once, with a toast, if the channel has no Ybk data. Otherwise it builds the request map, logs a
 * copy without the app key, posts an unpaid order record when online and starts the SDK pay flow.
 * The SDK listener then posts a paid record and reports success, or reports failure. Failure also
 * shows a toast and finishes the pay activity.
 */
package com.bridetra.platform.single.pay.wostore;

import android.app.Activity;
import android.widget.Toast;

import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.ybk.sdk.YbkSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YbkPay extends PayTask {

	private Activity activity;
	private PayOrder order;

	private Logger logger = Logger.getLogger(YbkPay.class
			.getSimpleName());

	@Override
	public void execute(Object... args) {
		activity = SdkManager.getInstance().getPayContext().getActivity();
		OrderData ybkParams = (OrderData) args[0];
		order = ybkParams.getOrder();
		DKCMYBKData ybkData = ybkParams.getChannelView().getYbkData();
		// The id is set before the Ybk data check, so even the early failure report carries an
		// order id.
		order.orderId = RandomUtil.randomString(7);
		if (ybkData == null) {
			Toast.makeText(activity, "融合计费支付参数错误", Toast.LENGTH_LONG).show();
			reportFailure();
			return;
		}
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("appKey", ybkData.getYbkKey());
		reqMap.put("productId", ybkData.getPayCode());
		reqMap.put("productName", order.description);
		reqMap.put("money", order.price);
		reqMap.put("gameName", activity.getPackageName());
		reqMap.put("cpName", "示例公司");
		// The custom order number joins the order id, product id and SDK channel id with no
		// separator.
		reqMap.put("customorderno", order.orderId + order.productId
				+ DKSingleSDKSettings.SDK_CHANNELID);
		reqMap.put("channelId", "100002");
		// the app key is kept out of the log
		Map<String, Object> logMap = new HashMap<String, Object>(reqMap);
		logMap.remove("appKey");
		JSONObject jsonpara = new JSONObject(logMap);
		logger.debug("ybk args =" + jsonpara.toString());
		// The unpaid record is posted only when a network is available; the payment starts either
		// way.
		if (NetworkUtil2.isNetworkAvailable()) {
			submitOrder(false);
		}
		YbkSdk.pay(activity, reqMap, new YbkSdk.PayListener() {
			@Override
			public void onResult(int code, String orderNo) {
				logger.debug("ybk pay result = " + code);
				// Only YbkSdk.PAID counts as success; any other code is a failure.
				if (code == YbkSdk.PAID) {
					if (NetworkUtil2.isNetworkAvailable()) {
						submitOrder(true);
					}
					reportSuccess();
				} else {
					reportFailure();
				}
			}
		});
	}

	/**
	 * Reports code 3011 under the CMMM channel constant, shows a failure toast and finishes the
	 * pay context's activity, so the pay screen closes on every failure path.
	 */
	public void reportFailure() {
		DKOrderInfoData info = new DKOrderInfoData();
		info.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
		info.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
		info.setDkOrderId(order.orderId);
		info.setDkOrderPrice(order.getPrice());
		info.setDkOrderProductId(order.productId);
		SdkManager.getInstance().getPayContext().getPayResultHandler().onPayResult(3011,
				info);
		Toast.makeText(activity, ResourceUtil.getString(activity, "dk_payment_order_failed"),
				Toast.LENGTH_LONG).show();
		SdkManager.getInstance().getPayContext().getActivity().finish();
	}

	private void reportSuccess() {
		// The value stored as deviceId is the current date; the "ybkcm" record is written only
		// when a phone is found.
		String deviceId = DateUtils.currentDate();
		if (PlatformApiImpl.getInstance().isPhoneFound()) {
			BillingStats.getInstance(activity).recordPayment(deviceId, "ybkcm",
					order.getPrice(), false);
		}
		// This record uses the order's own pay channel and is always written.
		BillingStats.getInstance(activity).recordPayment(deviceId,
				DKSingleSDKSettings.PHONE_MNC, order.payChannel,
				order.getPrice(), false);

		DKOrderInfoData orderInfo = new DKOrderInfoData();
		orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
		orderInfo.setDkOrderPrice(order.getPrice());
		orderInfo.setDkOrderProductId(order.productId);
		orderInfo.setDkOrderId(order.orderId);
		orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
		SdkManager.getInstance().getPayContext().getPayResultHandler().onPayResult(3010,
				orderInfo);
		// The callback is cleared after the handler has received code 3010; the paid order post
		// happens in the listener before this method runs.
		order.setCallback(null);

	}

	/**
	 * Builds the body with ConfigManager from order.orderId, in the success form when chargeSuc is
	 * true and the order form otherwise, then posts it without handling a response.
	 */
	private void submitOrder(boolean chargeSuc) {
		String orderStr = "";
		logger.debug("ybk orderid = " + order.orderId);
		if (chargeSuc) {
			orderStr = ConfigManager.getInstance().makeSuccessOrderRequest(
					order.payChannel, order.orderId,
					order.getPrice(), order.productId, "",
					order.description, order.extraParams);
		} else {
			orderStr = ConfigManager.getInstance().makeOrderRequest(
					order.payChannel, order.orderId,
					order.getPrice(), order.productId, "",
					order.description, order.extraParams);
		}
		HttpClient
				.getInstance()
				.post("http://orders.example/standalone/makeOrder",
						3, orderStr, null);
	}
}
