/*
 * Pays for an order through a pay SDK reached only by reflection. execute looks up the SDK
 * singleton and its result-listener interface, wraps a PayResultHandler in a dynamic proxy of that
 * interface, and fills in the order's extra params, id and channel. When online it posts an unpaid
 * order record, then calls the SDK's pay method with the proxy. The SDK later calls PayResult on
 * the proxy, which routes to reportSuccess or reportFailure. Both of those read the context and
 * order fields that execute sets, so execute must run first.
 */
package com.bridetra.platform.single.pay.wostore;

import android.content.Context;

import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.StringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WoStorePay extends PayTask {

	private Context context;
	private OrderData wostoreParams;
	private SmsAmountsItem payItem;
	private PayOrder order;
	private MTAReportUtil tracker;

	private String cpPrefix = "GK";
	private Logger logger = Logger
			.getLogger(WoStorePay.class.getSimpleName());

	/**
	 * Reflection handles filled in by execute: the SDK class, its getInstances method, the
	 * instance that method returns, and the listener interface the proxy implements.
	 */
	private Class<?> utils = null;
	private Method getInstances = null;
	private Object instance = null;
	Class<?> listener = null;

	@Override
	public void execute(Object... args) {
		// the Unicom pay SDK is reached by reflection
		try {
			utils = Class.forName("com.unicom.dcLoader.Utils");
			getInstances = utils.getDeclaredMethod("getInstances");
			// With a null receiver, getInstances is called as a static method.
			instance = getInstances.invoke(null);

			listener = Class
					.forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The proxy satisfies the SDK's listener interface without compiling against it, so every
		// call the SDK makes on that interface lands in PayResultHandler.invoke.
		InvocationHandler handler = new PayResultHandler();
		Object proxy = Proxy.newProxyInstance(WoStorePay.class
				.getClassLoader(), new Class[] { listener }, handler);

		logger.debug("dopay >> 沃商店");
		context = SdkManager.getInstance().getPayContext().getActivity();
		wostoreParams = (OrderData) args[0];
		if (wostoreParams == null) {
			throw new NullPointerException("WoStore can not be null.");
		}

		order = wostoreParams.getOrder();
		// With no extra params, the current time in milliseconds is used, except in card-game
		// mode, where the field stays empty; this value also feeds the order id below.
		if (order.extraParams == null || "".equals(order.extraParams)) {
			if (!DKCMMdoData.isCardgameFlag()) {
				order.extraParams = String
						.valueOf(System.currentTimeMillis());
			}
		}
		payItem = wostoreParams.getChannelView().getChannelData();
		tracker = MTAReportUtil.getInstance(context);

		StringBuilder sbOrderId = new StringBuilder(
				RandomUtil.randomString(9));
		// The order id is 9 random characters, then the product id, SDK channel id and extra
		// params, passed through StringUtils.format with widths 6, 8 and 11.
		sbOrderId.append(StringUtils.format(order.productId, 6))
				.append(StringUtils.format(DKSingleSDKSettings.SDK_CHANNELID, 8))
				.append(StringUtils.format(order.extraParams, 11));
		order.setOrderId(sbOrderId.toString());
		order.setPayChannel("cu_wostore");

		// The extension is the prefix padded to 2 characters, followed by the order id; "GK" is
		// already 2 long, so padLeft returns it unchanged.
		StringBuffer static_extension = new StringBuffer(padLeft(cpPrefix, 2));
		static_extension.append(sbOrderId);
		// The unpaid order record is posted only when a network is available; offline, the payment
		// still goes ahead without it.
		if (NetworkUtil2.isNetworkAvailable()) {
			submitOrder(sbOrderId.toString(), false);
		}
		// Parsing the amount here throws NumberFormatException for a non-numeric amount, which
		// ends execute before the SDK is called.
		logger.info("dk_pay >> 游戏名 >> "
				+ DateUtils.getAppName(context) + " 计费点代码 >> "
				+ payItem.getCode() + " 物品名称 >> " + order.getDescription()
				+ " 金额 >> "
				+ String.valueOf(Integer.parseInt(payItem.getAmount())));

		try {
			// The lookup must match the SDK's pay signature exactly: a Context, nine Strings and
			// the listener interface; any reflection exception is only printed, and no result
			// callback follows.
			Method pay = utils.getDeclaredMethod("pay", Context.class,
					String.class, String.class, String.class, String.class,
					String.class, String.class, String.class, String.class,
					String.class, listener);
			pay.invoke(instance,
					context,
					"YOUR_APP_ID",
					"YOUR_CP_CODE",
					"YOUR_CP_ID",
					DateUtils.getAppName(context),
					"示例公司",
					payItem.getCode(),
					order.getDescription(),
					payItem.getAmount(),
					static_extension.toString(), proxy);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepends zeros until the string reaches destLength; null counts as empty, and strings
	 * already that long come back unchanged. For example, ("7", 3) gives "007" and (null, 2) gives
	 * "00".
	 */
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
		// Failure reaches the pay result handler as code 3011, with the order's id, price and
		// product id.
		DKOrderInfoData info = new DKOrderInfoData();
		info.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE);
		info.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
		info.setDkOrderId(order.orderId);
		info.setDkOrderPrice(order.getPrice());
		info.setDkOrderProductId(order.productId);
		SdkManager.getInstance().getPayContext().getPayResultHandler().onPayResult(3011,
				info);
	}

	/**
	 * 支付成功
	 */
	public void reportSuccess() {
		// On success the order is posted again, in its charged form, before stats are written and
		// the handler is told.
		if (NetworkUtil2.isNetworkAvailable()) {
			submitOrder(order.orderId, true);
		}
		// The value stored as deviceId is the current date from DateUtils.
		String deviceId = DateUtils.currentDate();
		// The "cu_wostore" record is written only when isPhoneFound is true; the record with
		// PHONE_MNC is always written.
		if (PlatformApiImpl.getInstance().isPhoneFound()) {
			BillingStats.getInstance(context).recordPayment(deviceId,
					"cu_wostore", order.getPrice(), false);
		}

		BillingStats.getInstance(context).recordPayment(deviceId,
				DKSingleSDKSettings.PHONE_MNC,
				"cu_wostore", order.getPrice(), false);

		DKOrderInfoData orderInfo = new DKOrderInfoData();
		orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE);
		orderInfo.setDkOrderPrice(order.getPrice());
		orderInfo.setDkOrderProductId(order.productId);
		orderInfo.setDkOrderId(order.orderId);
		orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
		SdkManager.getInstance().getPayContext().getPayResultHandler().onPayResult(3010,
				orderInfo);
		// The callback is cleared only after the handler has received code 3010.
		order.setCallback(null);
	}

	/**
	 * Builds the body with ConfigManager, in the success form when chargeSuc is true and the order
	 * form otherwise, then posts it; no response is handled here.
	 */
	private void submitOrder(String orderId, boolean chargeSuc) {
		String orderStr = "";
		if (chargeSuc) {
			orderStr = ConfigManager.getInstance()
					.makeSuccessOrderRequest(order.payChannel, orderId,
							order.getPrice(), order.productId, "",
							order.description, order.extraParams);
		} else {
			orderStr = ConfigManager.getInstance()
					.makeOrderRequest(order.payChannel, orderId,
							order.getPrice(), order.productId, "",
							order.description, order.extraParams);
		}
		HttpClient
				.getInstance()
				.post("http://orders.example/standalone/makeOrder",
						3, orderStr, null);
	}

	/**
	 * Receives every call made on the proxy. For PayResult, the second argument is the result
	 * code: 1 reports success, and every other code, 2 and 3 included, reports failure. 1 is then
	 * returned to the SDK.
	 */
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
