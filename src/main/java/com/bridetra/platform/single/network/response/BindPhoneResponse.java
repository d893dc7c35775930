package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.GameAttribute;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to claiming a lottery prize with a phone (48): whether it was bound ("result": 1 yes, 0
 * no) and what the prize gives ("attribute").
 */
public class BindPhoneResponse extends ResponseData {

	private int result;
	private GameAttribute attribute;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		result = json.optInt("result");
		attribute = GameAttribute.parse(json.optJSONObject("attribute"));
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public GameAttribute getAttribute() {
		return attribute;
	}

	public void setAttribute(GameAttribute attribute) {
		this.attribute = attribute;
	}
}
