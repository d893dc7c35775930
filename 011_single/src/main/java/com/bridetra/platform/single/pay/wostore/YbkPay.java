package com.bridetra.platform.single.pay.wostore;

import android.app.Activity;
import android.widget.Toast;

import com.bridetra.platform.single.channel.params.ChannelParams;
import com.bridetra.platform.single.core.SdkHub;
import com.bridetra.platform.single.core.SdkState;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.net.RequestSender;
import com.bridetra.platform.single.net.VerifyChecker;
import com.bridetra.platform.single.order.OrderRecord;
import com.bridetra.platform.single.request.OrderRequestBuilder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.stat.StatRecorder;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YbkPay extends PayTask {

	private Activity activity;
	private OrderRecord order;

	private Logger logger = Logger.getLogger(YbkPay.class
			.getSimpleName());

	@Override
	public void execute(Object... args) {
		activity = SdkHub.getInstance().getPayContext().getActivity();
		ChannelParams ybkParams = (ChannelParams) args[0];
		order = ybkParams.getOrder();
		DKCMYBKData ybkData = ybkParams.getConfig().getYbkData();
		order.orderId = RandomUtil.randomString(7);
		if (ybkData == null) {
			Toast.makeText(activity, "融合计费支付参数错误", Toast.LENGTH_LONG).show();
			reportFailure();
			return;
		}
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("appKey", ybkData.getYbkKey());
		reqMap.put("productId", ybkData.getPayCode());
		reqMap.put("productName", order.productName);
		reqMap.put("money", order.money);
		reqMap.put("gameName", activity.getPackageName());
		reqMap.put("cpName", "示例公司");
		reqMap.put("customorderno", order.orderId + order.getOrderSuffix()
				+ DKSingleSDKSettings.SDK_CHANNELID);
		reqMap.put("channelId", "100002");
		// the app key is kept out of the log
		Map<String, Object> logMap = new HashMap<String, Object>(reqMap);
		logMap.remove("appKey");
		JSONObject jsonpara = new JSONObject(logMap);
		logger.debug("ybk args =" + jsonpara.toString());
		if (VerifyChecker.isEnabled()) {
			submitOrder(false);
		}

	}

	public void reportFailure() {
		DKOrderInfoData info = new DKOrderInfoData();
		info.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
		info.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
		info.setDkOrderId(order.orderId);
		info.setDkOrderPrice(order.getPrice());
		info.setDkOrderProductId(order.productId);
		SdkHub.getInstance().getPayContext().getPayListener().onPayResult(3011,
				info);
		Toast.makeText(activity, ResourceUtil.getString(activity, "dk_payment_order_failed"),
				Toast.LENGTH_LONG).show();
		SdkHub.getInstance().getPayContext().getActivity().finish();
	}

	private void reportSuccess() {
		String deviceId = DeviceUtil.getDeviceId();
		if (SdkState.getInstance().isStatEnabled()) {
			StatRecorder.getInstance(activity).recordPay(deviceId, "ybkcm",
					order.getPrice(), false);
		}
		StatRecorder.getInstance(activity).recordOperatorPayResult(deviceId,
				DKSingleSDKSettings.PHONE_MNC, order.payType,
				order.getPrice(), false);

		DKOrderInfoData orderInfo = new DKOrderInfoData();
		orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
		orderInfo.setDkOrderPrice(order.getPrice());
		orderInfo.setDkOrderProductId(order.productId);
		orderInfo.setDkOrderId(order.orderId);
		orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
		SdkHub.getInstance().getPayContext().getPayListener().onPayResult(3010,
				orderInfo);
		order.setPendingInfo(null);

	}

	private void submitOrder(boolean chargeSuc) {
		String orderStr = "";
		logger.debug("ybk orderid = " + order.orderId);
		if (chargeSuc) {
			orderStr = OrderRequestBuilder.getInstance().buildPaidOrder(
					order.payType, order.orderId,
					order.getPrice(), order.productId, "",
					order.userData, order.cpOrderId);
		} else {
			orderStr = OrderRequestBuilder.getInstance().buildOrder(
					order.payType, order.orderId,
					order.getPrice(), order.productId, "",
					order.userData, order.cpOrderId);
		}
		RequestSender
				.getInstance()
				.send("http://orders.example/standalone/makeOrder",
						3, orderStr, null);
	}
}
