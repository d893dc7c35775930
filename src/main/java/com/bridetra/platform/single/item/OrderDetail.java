package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * A banner ad of request 46 (bannerads), handed to DKBannerService as an Intent extra. The parser
 * stores ban_icon with setTitle and ban_gname with setUrl, while the banner view reads the icon
 * with getUrl and the game name with getName, so each of these pairs shares a field.
 */
public class OrderDetail implements Serializable {
	private int code;
	private int type;
	private String icon;
	private String subtitle;
	private String gameName;
	private String date;
	private String status;
	private String remark;
	private int count;
	private String extra1;
	private String extra2;
	private String extra3;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.icon = title;
	}

	/**
	 * Same field as setTitle: the banner's icon.
	 */
	public String getUrl() {
		return icon;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setUrl(String url) {
		this.gameName = url;
	}

	/**
	 * Same field as setUrl: the game's name.
	 */
	public String getName() {
		return gameName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public String getExtra3() {
		return extra3;
	}

	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}
}
