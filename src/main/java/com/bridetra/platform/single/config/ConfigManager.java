package com.bridetra.platform.single.config;

import android.content.Context;

import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.request.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what the pay channels send (order reports, pay parameters) and what the game gets back
 * from a payment. The request bodies are RequestBuilder's, with the same common fields.
 */
public class ConfigManager {

	private static ConfigManager instance;

	private ConfigManager() {
	}

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/** The same manager; it keeps no context. */
	public static ConfigManager getInstance(Context context) {
		return getInstance();
	}

	/** Tag 3: an order that a pay SDK is about to bill, not yet paid. */
	public String makeOrderRequest(String channel, String orderId, String price,
			String productId, String extra, String title, String userData) {
		return orderRequest("0", channel, orderId, price, productId, extra, title, userData);
	}

	/** Tag 3: an order that a pay SDK has billed. */
	public String makeSuccessOrderRequest(String channel, String orderId, String price,
			String productId, String extra, String title, String userData) {
		return orderRequest("1", channel, orderId, price, productId, extra, title, userData);
	}

	private String orderRequest(String payStatus, String channel, String orderId, String price,
			String productId, String extra, String title, String userData) {
		return RequestBuilder.getInstance().build(3, "paychannel", channel, "orderid", orderId,
				"price", price, "productid", productId, "extra", extra, "description", title,
				"userdata", userData, "paystatus", payStatus);
	}

	/** Tag 3: an order of a web pay (WeChat), not yet paid. */
	public String buildMakeOrderParams(String channel, String orderId, String price,
			String productId, String extra, String title, String userData) {
		return makeOrderRequest(channel, orderId, price, productId, extra, title, userData);
	}

	/** Tag 135: the quick pay cards that the payer has bound. */
	public String buildQuickpayBindingParams() {
		return RequestBuilder.getInstance().build(135);
	}

	/** Tag 170: the parameters that WeChat pay needs for an order. */
	public String buildTenpayParams(String orderId, String price, String channel) {
		return RequestBuilder.getInstance().build(170, "orderid", orderId, "price", price,
				"paychannel", channel);
	}

	/**
	 * What the game's pay callback gets: the result code (state_code) and, when there is an
	 * order, its id, product, price, status and pay channel.
	 */
	public String makePayResult(int code, DKOrderInfoData order) {
		JSONObject json = new JSONObject();
		try {
			json.put("state_code", code);
			if (order != null) {
				json.put("order_id", order.getDkOrderId());
				json.put("order_product_id", order.getDkOrderProductId());
				json.put("order_price", order.getDkOrderPrice());
				json.put("order_status", String.valueOf(order.getDkOrderStatus()));
				json.put("order_pay_channel", order.getPayChannelString());
			}
		} catch (JSONException e) {
			// Only non-finite numbers fail, and none is put.
		}
		return json.toString();
	}
}
