package com.bridetra.platform.single.pay.wostore;

import android.content.Context;

import com.bridetra.platform.single.channel.params.ChannelParams;
import com.bridetra.platform.single.core.SdkHub;
import com.bridetra.platform.single.core.SdkState;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.net.RequestSender;
import com.bridetra.platform.single.net.VerifyChecker;
import com.bridetra.platform.single.order.OrderRecord;
import com.bridetra.platform.single.product.PayItem;
import com.bridetra.platform.single.request.OrderRequestBuilder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.stat.StatRecorder;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PayTracker;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.StringPadder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WoStorePay extends PayTask {

	private Context context;
	private ChannelParams wostoreParams;
	private PayItem payItem;
	private OrderRecord order;
	private PayTracker tracker;

	private String cpPrefix = "GK";
	private Logger logger = Logger
			.getLogger(WoStorePay.class.getSimpleName());

	private Class<?> utils = null;
	private Method io = null;
	private Object instance = null;
	Class<?> listener = null;

	@Override
	public void execute(Object... args) {
		// the Unicom pay SDK is reached by reflection
		try {
			utils = Class.forName("com.unicom.dcLoader.Utils");
			io = utils.getDeclaredMethod("getInstances");
			instance = io.invoke(null);

			listener = Class
					.forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		InvocationHandler handler = new PayResultHandler();
		Object proxy = Proxy.newProxyInstance(WoStorePay.class
				.getClassLoader(), new Class[] { listener }, handler);

		logger.debug("dopay >> 沃商店");
		context = SdkHub.getInstance().getPayContext().getActivity();
		wostoreParams = (ChannelParams) args[0];
		if (wostoreParams == null) {
			throw new NullPointerException("WoStore can not be null.");
		}

		order = wostoreParams.getOrder();
		if (order.cpOrderId == null || "".equals(order.cpOrderId)) {
			if (!DKCMMdoData.isCardgameFlag()) {
				order.cpOrderId = String
						.valueOf(System.currentTimeMillis());
			}
		}
		payItem = wostoreParams.getConfig().getPayItem();
		tracker = PayTracker.getInstance(context);

		StringBuilder sbOrderId = new StringBuilder(
				RandomUtil.randomString(9));
		sbOrderId.append(StringPadder.pad(order.productId, 6))
				.append(StringPadder.pad(DKSingleSDKSettings.SDK_CHANNELID, 8))
				.append(StringPadder.pad(order.cpOrderId, 11));
		order.setOrderId(sbOrderId.toString());
		order.setPayType("cu_wostore");

		StringBuffer static_extension = new StringBuffer(padLeft(cpPrefix, 2));
		static_extension.append(sbOrderId);
		if (VerifyChecker.isEnabled()) {
			submitOrder(sbOrderId.toString(), false);
		}
		logger.info("dk_pay >> 游戏名 >> "
				+ DeviceUtil.getAppName(context) + " 计费点代码 >> "
				+ payItem.getPayCode() + " 物品名称 >> " + order.getProductName()
				+ " 金额 >> "
				+ String.valueOf(Integer.parseInt(payItem.getPrice())));

		try {
			Method pay = utils.getDeclaredMethod("pay", Context.class,
					String.class, String.class, String.class, String.class,
					String.class, String.class, String.class, String.class,
					String.class, listener);
			pay.invoke(instance,
					context,
					"YOUR_APP_ID",
					"YOUR_CP_CODE",
					"YOUR_CP_ID",
					DeviceUtil.getAppName(context),
					"示例公司",
					payItem.getPayCode(),
					order.getProductName(),
					payItem.getPrice(),
					static_extension.toString(), proxy);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String padLeft(String origin, int destLength) {
		if (origin == null) {
			origin = "";
		}
		if (origin.length() >= destLength) {
			return origin;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < destLength - origin.length(); i++) {
			sb.append("0");
		}
		sb.append(origin);
		return sb.toString();
	}

	/**
	 * 支付失败
	 */
	public void reportFailure(int code, String statusmsg) {
		DKOrderInfoData info = new DKOrderInfoData();
		info.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOSTORE);
		info.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
		info.setDkOrderId(order.orderId);
		info.setDkOrderPrice(order.getPrice());
		info.setDkOrderProductId(order.productId);
		SdkHub.getInstance().getPayContext().getPayListener().onPayResult(3011,
				info);
	}

	/**
	 * 支付成功
	 */
	public void reportSuccess() {
		if (VerifyChecker.isEnabled()) {
			submitOrder(order.orderId, true);
		}
		String deviceId = DeviceUtil.getDeviceId();
		if (SdkState.getInstance().isStatEnabled()) {
			StatRecorder.getInstance(context).recordPay(deviceId,
					"cu_wostore", order.getPrice(), false);
		}

		StatRecorder.getInstance(context).recordOperatorPay(deviceId,
				DKSingleSDKSettings.PHONE_MNC,
				"cu_wostore", order.getPrice());
		StatRecorder.getInstance(context).recordOperatorPayResult(deviceId,
				DKSingleSDKSettings.PHONE_MNC,
				"cu_wostore", order.getPrice(), false);

		DKOrderInfoData orderInfo = new DKOrderInfoData();
		orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOSTORE);
		orderInfo.setDkOrderPrice(order.getPrice());
		orderInfo.setDkOrderProductId(order.productId);
		orderInfo.setDkOrderId(order.orderId);
		orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
		SdkHub.getInstance().getPayContext().getPayListener().onPayResult(3010,
				orderInfo);
		order.setPendingInfo(null);
	}

	private void submitOrder(String orderId, boolean chargeSuc) {
		String orderStr = "";
		if (chargeSuc) {
			orderStr = OrderRequestBuilder.getInstance()
					.buildPaidOrder(order.payType, orderId,
							order.getPrice(), order.productId, "",
							order.userData, order.cpOrderId);
		} else {
			orderStr = OrderRequestBuilder.getInstance()
					.buildOrder(order.payType, orderId,
							order.getPrice(), order.productId, "",
							order.userData, order.cpOrderId);
		}
		RequestSender
				.getInstance()
				.send("http://orders.example/standalone/makeOrder",
						3, orderStr, null);
	}

	class PayResultHandler implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws IllegalAccessException, InvocationTargetException {
			if (method.getName().equals("PayResult")) {
				int resultId = (Integer) args[1];
				switch (resultId) {
				case 1:
					reportSuccess();
					break;
				case 2:
				case 3:
					reportFailure(0, "");
					break;
				default:
					reportFailure(0, "");
				}
				return 1;
			} else {
				return method.invoke(proxy, args);
			}
		}
	}
}
