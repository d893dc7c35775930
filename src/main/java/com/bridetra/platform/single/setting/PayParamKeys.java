/*
 * Holds the string keys under which payment parameters are named; it has constants only, with no
 * behavior.
 */
package com.bridetra.platform.single.setting;

/**
 * 支付参数key
 */
public class PayParamKeys {

	/* 商户号 */
	public static final String CP_ID = "cpId";

	/**
	 * Key for the subscriber IMSI value.
	 */
	public static final String IMSI = "imsi";
	
	/*
	 * 计费点
	 */
	public static final String CONSUME_CODE = "consumeCode";

	/*
	 * 商品名称
	 */
	public static final String SUBJECT = "subject";

	/*
	 * 所购商品ID
	 */
	public static final String PRODUCT_ID = "productid";

	/*
	 * 消费价格
	 */
	public static final String CONSUME_PRICE = "consumePrice";

	/*
	 * 游戏商订单号
	 */
	public static final String CP_ORDER_ID = "cpOrderId";
}
