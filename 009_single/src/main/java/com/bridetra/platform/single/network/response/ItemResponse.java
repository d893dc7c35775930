/*
 * Response that carries one AppDetail product and an integer status on top of BaseResponse.
 */
package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.AppDetail;

public class ItemResponse extends BaseResponse 
{
	/**
	 * Defaults to -1 rather than 0, and product to null, until the setters run.
	 */
	private int 			status		= -1;
	private AppDetail 		product 	= null;
	
	
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	public AppDetail getProduct()
	{
		return product;
	}
	public void setProduct(AppDetail product)
	{
		this.product = product;
	}
	
}
