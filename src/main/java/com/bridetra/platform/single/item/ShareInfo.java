package com.bridetra.platform.single.item;

/**
 * The award of a lottery result (resultAward): baiduid, phone and desc1 to desc5, in the setters' order.
 */
public class ShareInfo {
	private String name;
	private String title;
	private String iconUrl;
	private String summary;
	private String desc;
	private String remark;
	private String tag;

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
