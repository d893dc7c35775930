/*
 * Result of a payment verify step that accept fills from a parsed ResponseData: whether a verify
 * code is needed, the code, the order id and the payment platform's result text.
 */
package com.bridetra.platform.single.network.result;

import com.bridetra.platform.single.test.response.ResponseData;
import com.bridetra.platform.single.test.simulator.ResponseParser;

public class PaymentVerifyResult  extends BaseResult implements ResponseParser {
	
	private boolean needVerifyCode = false;
	
	private String verifyCode;
	
	private String orderId;
	
	// 支付平台响应结果
	private String paymentResult;

	public boolean isNeedVerifyCode() {
		return needVerifyCode;
	}

	public void setNeedVerifyCode(boolean needVerifyCode) {
		this.needVerifyCode = needVerifyCode;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPaymentResult() {
		return paymentResult;
	}

	public void setPaymentResult(String paymentResult) {
		this.paymentResult = paymentResult;
	}
	
	@Override
	public void accept(ResponseData resData) {
		// Only the exact text "true" sets the flag; a missing field, "TRUE" or any other value
		// gives false.
		setNeedVerifyCode("true".equals(stringValueOf(resData.fields.get("isneedverifycode"))));
		setVerifyCode(stringValueOf(resData.fields.get("verifycode")));
		setOrderId(stringValueOf(resData.fields.get("orderid")));
		setPaymentResult(stringValueOf(resData.fields.get("paymentresult")));
		
	}
	
	/**
	 * Turns a field into its toString text and keeps a missing value null instead of the string
	 * "null".
	 */
	private String stringValueOf(Object object) {
		return object != null? object.toString() : null;
	}
}
