package com.bridetra.platform.single.item;

import org.json.JSONObject;

/**
 * The one game the quit dialog points at, shown in a style (layout variant) with a text.
 */
public class PointerGame extends GameItem {
	private static final long serialVersionUID = 1L;

	private int style;
	private String content;

	public PointerGame(JSONObject jo) {
		super(jo);
		style = jo.optInt("style");
		content = jo.optString("content");
	}

	public int getStyle() {
		return style;
	}

	public String getContent() {
		return content;
	}
}
