/*
 * Serializable holder for one props channel entry of six strings (props id, price, operator,
 * channel, code and dest), set through the constructor or the setters.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;

public class DKPropsChannelInfo implements Serializable 
{
	private String propsId;
	private String price;
	private String operator;
	private String channel;
	private String code;
	private String dest;
	
	/**
	 * Leaves all six fields null.
	 */
	public DKPropsChannelInfo()
	{
		
	}
	/**
	 * All six parameters are strings, so passing them in the wrong order still compiles; the order
	 * is propsId, price, operator, channel, code, dest.
	 */
	public DKPropsChannelInfo(String propsId, String price, String operator, String channel, String code, String dest) 
	{
		this.propsId = propsId;
		this.price = price;
		this.operator = operator;
		this.channel = channel;
		this.code = code;
		this.dest = dest;
	}

	public String getPropsId() 
	{
		return propsId;
	}

	public void setPropsId(String propsId) 
	{
		this.propsId = propsId;
	}

	public String getPrice() 
	{
		return price;
	}

	public void setPrice(String price) 
	{
		this.price = price;
	}

	public String getChannel() 
	{
		return channel;
	}

	public void setChannel(String channel) 
	{
		this.channel = channel;
	}

	public String getCode() 
	{
		return code;
	}

	public void setCode(String code) 
	{
		this.code = code;
	}

	public String getDest() 
	{
		return dest;
	}

	public void setDest(String dest) 
	{
		this.dest = dest;
	}

	public String getOperator() 
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}
	/**
	 * Prints the fields in constructor order, with null ones as the text null.
	 */
	@Override
	public String toString() {
		return "DKPropsChannelInfo [propsId=" + propsId + ", price=" + price + ", operator=" + operator + ", channel="
				+ channel + ", code=" + code + ", dest=" + dest + "]";
	}
	
}
