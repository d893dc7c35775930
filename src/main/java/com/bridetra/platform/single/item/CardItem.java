package com.bridetra.platform.single.item;

import android.view.View;

/**
 * One entry of a card list. A bound bank card uses title (bind id), subtitle (bank name), summary
 * (last digits of the card), footer (pay type) and position (card type); the quick-pay view adds
 * its selection state and row view. A third-pay benefit uses the channel ... validTime fields.
 */
public class CardItem {
	private String title;
	private String subtitle;
	private String summary;
	private String footer;
	private int position;
	private boolean selected;
	private View view;
	private String channel;
	private String content;
	private String discount;
	private String extra;
	private String freeq;
	private String uploadKey;
	private String validTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setFreeq(String freeq) {
		this.freeq = freeq;
	}

	public void setUploadKey(String uploadKey) {
		this.uploadKey = uploadKey;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}
}
