/*
 * Holds one order's id, channel and payment outcome; the constructor turns the server's status
 * string into the paySuccess flag.
 */
package com.bridetra.platform.single.launch2;

public class LastOrderStatus {
	public String orderId;
	public String channel;
	public boolean paySuccess=false;
	
	/**
	 * Only the exact string "0" means unpaid; any other value, including null, sets paySuccess to
	 * true.
	 */
	public LastOrderStatus(String orderId, String channel, String payStatus) {

		this.orderId = orderId;
		this.channel = channel;
		
		//状态码：0：未支付成功  其他：支付成功
		//设置状态
		if("0".equals(payStatus)){
			this.paySuccess = false;
		}else{
			this.paySuccess = true;
		}
	}

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public boolean isPaySuccess() {
		return paySuccess;
	}
	public void setPaySuccess(boolean paySuccess) {
		this.paySuccess = paySuccess;
	}

	@Override
	public String toString() {
		return "LastOrderStatus [orderId=" + orderId + ", channel=" + channel
				+ ", isPaySuccess=" + paySuccess + "]";
	}
	
	
	
}
