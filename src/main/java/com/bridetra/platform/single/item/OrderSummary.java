package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * An insert ad of request 46 (insertads): adsid, adsicon, adsdl, adsgname, adsgid, adsapkname, adsapksize,
 * hdown_flag, hdown_apkname, dldesc and packagename, in the setters' order.
 */
public class OrderSummary implements Serializable {
	private String itemId;
	private String itemName;
	private String itemIcon;
	private String itemUrl;
	private String itemPrice;
	private String itemDesc;
	private String itemTag;
	private int count;
	private String itemStatus;
	private String itemDate;
	private String itemRemark;

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemIcon(String itemIcon) {
		this.itemIcon = itemIcon;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	public void setItemTag(String itemTag) {
		this.itemTag = itemTag;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public void setItemDate(String itemDate) {
		this.itemDate = itemDate;
	}

	public void setItemRemark(String itemRemark) {
		this.itemRemark = itemRemark;
	}
}
