package com.bridetra.platform.single.item;

/**
 * A push message for the SDK (pushId duokusdk_100): the notification's title, text and icon, and
 * what a click does (action: download, app, page or a MIME type; url).
 */
public class PushMessage {
	private String pushId;
	private String title;
	private String content;
	private String icon;
	private String url;
	private int type;
	private String action;

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
