package com.bridetra.platform.single.item;

/**
 * The SMS pay code of one prop (props of request 141): the prop, its price, the operator, the
 * channel (mdo when none is given), the code and the number the SMS goes to.
 */
public class AppInfo {
	public String propsId;
	public String price;
	public String operator;
	public String channel;
	public String code;
	public String dest;

	public AppInfo(String propsId, String price, String operator, String channel, String code,
			String dest) {
		this.propsId = propsId;
		this.price = price;
		this.operator = operator;
		this.channel = channel;
		this.code = code;
		this.dest = dest;
	}
}
