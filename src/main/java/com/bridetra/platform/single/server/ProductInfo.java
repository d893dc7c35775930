/*
 * Serializable holder for a product's name, description, icon, count, url and extra text, with
 * plain getters and setters and no checks on the values set.
 */
package com.bridetra.platform.single.server;

import java.io.Serializable;

/**
 * 产品信息
 * 
 */
public class ProductInfo implements Serializable {
	private String name;
	private String description;
	private String icon;
	/**
	 * A plain int, so a count that was never set reads as 0, while the String fields read as null.
	 */
	private int count;
	private String url;
	private String extra;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
